// Stand-in for Fabric API's WorldRenderEvents: the stand-in LevelRenderer fires AFTER_ENTITIES once the frame's entities and block entities are drawn (no context: nothing reads it).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Level render callbacks. */
public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    /** Called after the frame's entities and block entities are drawn. */
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class,
            listeners -> () -> {
                for (AfterEntities l : listeners) {
                    l.afterEntities();
                }
            });

    /** An after-entities callback. */
    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities();
    }
}

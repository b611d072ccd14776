// Stand-in for Fabric API's WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(AfterEntities.class);
    /**
     * Takes no arguments here, while Fabric API's afterEntities receives a WorldRenderContext.
     */
    public interface AfterEntities { void afterEntities(); }
}

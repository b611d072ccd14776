// Stand-in for Fabric API's ServerTickEvents: the stand-in server fires END_SERVER_TICK at the end of each tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/** Server tick callbacks. */
public final class ServerTickEvents {
    private ServerTickEvents() {}

    /** Called at the end of each server tick. */
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class,
            listeners -> server -> {
                for (EndTick l : listeners) {
                    l.onEndTick(server);
                }
            });

    /** An end-of-tick callback. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}

// Stand-in for Fabric API's ClientTickEvents: the stand-in Minecraft fires END_CLIENT_TICK after each client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Client tick callbacks. */
public final class ClientTickEvents {
    private ClientTickEvents() {}

    /** Called at the end of each client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
            listeners -> client -> {
                for (EndTick l : listeners) {
                    l.onEndTick(client);
                }
            });

    /** An end-of-tick callback. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}

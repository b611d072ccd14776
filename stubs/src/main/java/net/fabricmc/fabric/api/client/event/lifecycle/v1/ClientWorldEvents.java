// Stand-in for Fabric API's ClientWorldEvents: the stand-in Minecraft fires AFTER_CLIENT_WORLD_CHANGE when its level is replaced.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Client level callbacks. */
public final class ClientWorldEvents {
    private ClientWorldEvents() {}

    /** Called after the client's level changed while connected. */
    public static final Event<AfterClientWorldChange> AFTER_CLIENT_WORLD_CHANGE = EventFactory.createArrayBacked(
            AfterClientWorldChange.class, listeners -> (client, level) -> {
                for (AfterClientWorldChange l : listeners) {
                    l.afterWorldChange(client, level);
                }
            });

    /** A level change callback. */
    @FunctionalInterface
    public interface AfterClientWorldChange {
        void afterWorldChange(Minecraft client, ClientLevel level);
    }
}

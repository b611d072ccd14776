// Stand-in for Fabric API's ClientPlayConnectionEvents: the stand-in Minecraft fires DISCONNECT when it leaves its server (the packet listener argument is left out; nothing reads it).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Client connection callbacks. */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    /** Called when the client disconnects from the server, before its player and level are dropped. */
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> client -> {
                for (Disconnect l : listeners) {
                    l.onPlayDisconnect(client);
                }
            });

    /** A disconnect callback. */
    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(Minecraft client);
    }
}

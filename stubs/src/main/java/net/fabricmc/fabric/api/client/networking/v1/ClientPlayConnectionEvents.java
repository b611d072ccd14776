// Stand-in for Fabric API's ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}
    public static final Event<Disconnect> DISCONNECT = new Event<>(Disconnect.class);
    /**
     * Only the client is passed here; Fabric API's callback also receives the ClientPacketListener
     * first.
     */
    public interface Disconnect { void onPlayDisconnect(Minecraft client); }
}

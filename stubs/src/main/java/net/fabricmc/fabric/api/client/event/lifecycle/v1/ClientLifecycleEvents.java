// Stand-in for Fabric API's ClientLifecycleEvents: the stand-in Minecraft fires CLIENT_STOPPING when it stops.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Client lifecycle callbacks. */
public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}

    /** Called when the client begins to stop. */
    public static final Event<ClientStopping> CLIENT_STOPPING = EventFactory.createArrayBacked(ClientStopping.class,
            listeners -> client -> {
                for (ClientStopping l : listeners) {
                    l.onClientStopping(client);
                }
            });

    /** A client stopping callback. */
    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}

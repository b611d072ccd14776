// Stand-in for Fabric API's ClientLifecycleEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}
    /**
     * Only stopping; Fabric API also has CLIENT_STARTED.
     */
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(ClientStopping.class);
    public interface ClientStopping { void onClientStopping(Minecraft client); }
}

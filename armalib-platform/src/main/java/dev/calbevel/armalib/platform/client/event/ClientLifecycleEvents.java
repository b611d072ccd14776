package dev.calbevel.armalib.platform.client.event;

import net.minecraft.client.Minecraft;

/** Client lifecycle events. */
public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}

    /** Fired when the client begins to stop. */
    public static final Event<Stopping> STOPPING = new Event<>();

    public interface Stopping {
        /**
         * Each listener receives the client that is stopping.
         */
        void onStopping(Minecraft client);
    }
}

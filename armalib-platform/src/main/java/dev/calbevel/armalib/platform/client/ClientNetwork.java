package dev.calbevel.armalib.platform.client;

import dev.calbevel.armalib.platform.impl.fabric.FabricClientNetwork;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client half of the network API: handlers of server-to-client types, and sending to the server. */
public final class ClientNetwork {
    private ClientNetwork() {}

    /** Sets the handler of {@code type}, which Network.playToClient must have declared (else this throws). */
    public static <T extends CustomPacketPayload> void handle(CustomPacketPayload.Type<T> type,
            BiConsumer<T, Context> handler) {
        // The handlers are held by the Fabric implementation; this class keeps no state of its
        // own.
        FabricClientNetwork.handle(type, handler);
    }

    public static void sendToServer(CustomPacketPayload payload) { FabricClientNetwork.sendToServer(payload); }

    /** What a client payload handler gets besides the payload. */
    public interface Context {
        /** Runs {@code task} on the client thread. */
        void queue(Runnable task);
    }
}

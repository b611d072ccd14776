/*
 * Registers client receivers for server-to-client payloads on Fabric API's client play networking,
 * and sends payloads to the server. The thread a handler runs on comes from FabricNetwork, so
 * FabricNetwork.playToClient must run for a type before handle does.
 */
package dev.calbevel.armalib.platform.impl.fabric;

import dev.calbevel.armalib.core.network.HandlerThread;
import dev.calbevel.armalib.platform.client.ClientNetwork;

import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client half of the network API on Fabric API's play networking. */
public final class FabricClientNetwork {
    private FabricClientNetwork() {}

    public static <T extends CustomPacketPayload> void handle(CustomPacketPayload.Type<T> type,
            BiConsumer<T, ClientNetwork.Context> handler) {
        // The thread is looked up once at registration. An undeclared type throws
        // IllegalStateException here rather than when its first packet arrives.
        HandlerThread thread = FabricNetwork.clientThread(type);
        ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) -> {
            Executor client = context.client()::execute;
            // FabricNetwork.run either calls the handler inline or posts it to the client
            // executor. The context's queue posts to the same executor.
            FabricNetwork.run(thread, client, () -> handler.accept(payload, client::execute));
        });
    }

    public static void sendToServer(CustomPacketPayload payload) { ClientPlayNetworking.send(payload); }
}

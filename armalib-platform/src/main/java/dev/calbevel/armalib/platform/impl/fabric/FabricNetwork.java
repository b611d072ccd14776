/*
 * Registers play payload types with Fabric API's payload registry in either direction and sends
 * server-to-client payloads to a player. Each client-to-server type gets a receiver at declaration
 * that dispatches received payloads to the handler on the chosen thread. For server-to-client
 * types, only the HandlerThread is stored, in a shared concurrent map. The client side reads that
 * map when it registers its receiver, so declaration has to come first. Both directions dispatch
 * through run: NETWORK runs the handler inline on the receiving thread, and any other value posts
 * it to the given executor.
 */
package dev.calbevel.armalib.platform.impl.fabric;

import dev.calbevel.armalib.core.network.HandlerThread;
import dev.calbevel.armalib.platform.network.ServerPayloadContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The common half of the network API on Fabric API's play networking. */
public final class FabricNetwork {
    private FabricNetwork() {}

    /**
     * Written by playToClient and read by clientThread. Declaring the same type again replaces the
     * stored thread.
     */
    private static final Map<CustomPacketPayload.Type<?>, HandlerThread> CLIENT_THREADS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, HandlerThread thread) {
        PayloadTypeRegistry.playS2C().register(type, codec);
        CLIENT_THREADS.put(type, thread);
    }

    public static <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, HandlerThread thread,
            BiConsumer<T, ServerPayloadContext> handler) {
        PayloadTypeRegistry.playC2S().register(type, codec);
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> {
            // A new context is made for each packet. Its executor is the server's, so queue and
            // MAIN dispatch both land on the server thread.
            Context ctx = new Context(context.player(), context.server()::execute);
            run(thread, ctx.server, () -> handler.accept(payload, ctx));
        });
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** The handler thread {@code type} was declared with; throws when it was never declared. */
    static HandlerThread clientThread(CustomPacketPayload.Type<?> type) {
        HandlerThread thread = CLIENT_THREADS.get(type);
        if (thread == null) throw new IllegalStateException(type.id() + " was never declared with Network.playToClient");
        return thread;
    }

    /** Runs {@code handler} where {@code thread} says: right here on the network thread, or on {@code main}. */
    static void run(HandlerThread thread, Executor main, Runnable handler) {
        // Any value other than NETWORK, including null, takes the executor branch.
        if (thread == HandlerThread.NETWORK) handler.run();
        else main.execute(handler);
    }

    /**
     * The record accessors supply player() for ServerPayloadContext. queue forwards to the same
     * executor that run uses for MAIN.
     */
    private record Context(ServerPlayer player, Executor server) implements ServerPayloadContext {
        @Override
        public void queue(Runnable task) { server.execute(task); }
    }
}

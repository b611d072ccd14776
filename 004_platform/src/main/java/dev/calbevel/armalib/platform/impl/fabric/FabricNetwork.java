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

    /** The handler thread each declared server-to-client type asked for. */
    private static final Map<CustomPacketPayload.Type<?>, HandlerThread> CLIENT_THREADS = new ConcurrentHashMap<>();

    /** Declares a server-to-client type. */
    public static <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, HandlerThread thread) {
        PayloadTypeRegistry.playS2C().register(type, codec);
        CLIENT_THREADS.put(type, thread);
    }

    /** Declares a client-to-server type and its server handler. */
    public static <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, HandlerThread thread,
            BiConsumer<T, ServerPayloadContext> handler) {
        PayloadTypeRegistry.playC2S().register(type, codec);
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> {
            Executor server = context.server()::execute;
            ServerPayloadContext ctx = new ServerPayloadContext() {
                @Override
                public ServerPlayer player() {
                    return context.player();
                }

                @Override
                public void queue(Runnable task) {
                    server.execute(task);
                }
            };
            run(thread, server, () -> handler.accept(payload, ctx));
        });
    }

    /** Sends a server-to-client payload to {@code player}. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** The handler thread {@code type} was declared with; throws when it was never declared. */
    static HandlerThread clientThread(CustomPacketPayload.Type<?> type) {
        HandlerThread thread = CLIENT_THREADS.get(type);
        if (thread == null) {
            throw new IllegalStateException("Payload type " + type.id() + " was never declared with Network.playToClient");
        }
        return thread;
    }

    /** Runs {@code handler} where {@code thread} says: right here on the network thread, or on {@code main}. */
    static void run(HandlerThread thread, Executor main, Runnable handler) {
        if (thread == HandlerThread.NETWORK) {
            handler.run();
        } else {
            main.execute(handler);
        }
    }
}

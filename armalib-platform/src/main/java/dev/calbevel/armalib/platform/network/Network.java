package dev.calbevel.armalib.platform.network;

import dev.calbevel.armalib.core.network.HandlerThread;
import dev.calbevel.armalib.platform.impl.fabric.FabricNetwork;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Declares play payload types on both sides and sends them to players. Sending an undeclared type throws. */
public final class Network {
    private Network() {}

    /** Declares a server-to-client type; the handler given to ClientNetwork.handle runs on {@code thread}. */
    public static <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, HandlerThread thread) {
        FabricNetwork.playToClient(type, codec, thread);
    }

    /** Declares a client-to-server type whose {@code handler} runs on {@code thread}. */
    public static <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, HandlerThread thread,
            BiConsumer<T, ServerPayloadContext> handler) {
        FabricNetwork.playToServer(type, codec, thread, handler);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        FabricNetwork.sendToPlayer(player, payload);
    }
}

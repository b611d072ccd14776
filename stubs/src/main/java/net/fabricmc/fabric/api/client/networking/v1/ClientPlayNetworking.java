// Stand-in for Fabric API's ClientPlayNetworking: client receivers of play payloads, and sending to the integrated server over the local connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

/** Client side of play networking. */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /** Sets the handler of payloads of {@code type} from the server; called on the network thread. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(final CustomPacketPayload.Type<T> type,
            final PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends {@code payload} to the server; throws when not connected or its type was never registered for C2S. */
    public static void send(final CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        if (server == null || client.player == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " while not in game");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(client.player.getUUID());
        LocalConnection.send(PayloadTypeRegistry.playC2S(), payload, server.registryAccess(),
                p -> ServerPlayNetworking.receive(p, sender, server));
    }

    /** Stand-in only: hands a decoded payload to its receiver (the network thread calls this); dropped when not in game. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(final T payload) {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) {
            LoggerFactory.getLogger("Netty").warn("No client receiver for payload {}", payload.type().id());
            return;
        }
        handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    /** A client payload handler. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The client that received the payload. */
    public record Context(Minecraft client) {}
}

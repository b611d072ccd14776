// Stand-in for Fabric API's ServerPlayNetworking: server receivers of play payloads, and sending to a player over the local connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

/** Server side of play networking. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /** Sets the handler of payloads of {@code type} from any player; called on the network thread. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(final CustomPacketPayload.Type<T> type,
            final PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends {@code payload} to {@code player}'s client; throws when its type was never registered for S2C. */
    public static void send(final ServerPlayer player, final CustomPacketPayload payload) {
        LocalConnection.send(PayloadTypeRegistry.playS2C(), payload, player.level().registryAccess(),
                ClientPlayNetworking::receive);
    }

    /** Stand-in only: hands a decoded payload from {@code player} to its receiver (the network thread calls this). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(final T payload, final ServerPlayer player,
            final MinecraftServer server) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) {
            LoggerFactory.getLogger("Netty").warn("No server receiver for payload {}", payload.type().id());
            return;
        }
        handler.receive(payload, new Context(player, server));
    }

    /** A server payload handler. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The sender and the server it sent to. */
    public record Context(ServerPlayer player, MinecraftServer server) {}
}

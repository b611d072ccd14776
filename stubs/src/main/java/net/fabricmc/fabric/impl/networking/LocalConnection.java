// Stand-in for the integrated server's local connection as Fabric API's networking uses it.
package net.fabricmc.fabric.impl.networking;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.slf4j.LoggerFactory;

/** Carries payloads between the integrated server and the client. */
public final class LocalConnection {
    private LocalConnection() {}

    /** The network thread; every payload is decoded and delivered here. */
    public static final String THREAD_NAME = "Netty Local IO";
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, THREAD_NAME);
        t.setDaemon(true);
        return t;
    });

    /** Encodes {@code payload} with its type's codec in {@code registry}, then decodes it on the network thread for {@code receiver}. */
    public static <T extends CustomPacketPayload> void send(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, T payload,
            RegistryAccess registries, Consumer<T> receiver) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.codec(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(buf, payload);
        NETWORK.execute(() -> {
            try {
                T copy = codec.decode(buf);
                if (buf.isReadable()) throw new IllegalStateException("Payload was larger than its codec read");
                receiver.accept(copy);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger("Netty").error("Error handling payload {}", payload.type().id(), e);
            }
        });
    }

    /** Waits until every payload sent so far has been delivered. */
    public static void flush() { CompletableFuture.runAsync(() -> {}, NETWORK).join(); }
}

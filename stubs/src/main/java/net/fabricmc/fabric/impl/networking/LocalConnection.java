// Stand-in for the integrated server's local connection as Fabric API's networking uses it: payloads cross it encoded, on a network thread.
package net.fabricmc.fabric.impl.networking;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Carries payloads between the integrated server and the client. */
public final class LocalConnection {
    private LocalConnection() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Netty");
    /** The network thread; every payload is decoded and delivered here. */
    public static final String THREAD_NAME = "Netty Local IO";
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, THREAD_NAME);
        t.setDaemon(true);
        return t;
    });

    /**
     * Encodes {@code payload} with the codec {@code registry} holds for its type (throwing when there is none),
     * then decodes it on the network thread and hands the copy to {@code receiver} there.
     */
    public static <T extends CustomPacketPayload> void send(final PayloadTypeRegistry<RegistryFriendlyByteBuf> registry,
            final T payload, final RegistryAccess registries, final Consumer<T> receiver) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.codec(type);
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(out, payload);
        NETWORK.execute(() -> {
            try {
                T copy = codec.decode(out);
                if (out.readableBytes() > 0) {
                    throw new IllegalStateException("Payload " + type.id() + " was larger than its codec read ("
                            + out.readableBytes() + " bytes left)");
                }
                receiver.accept(copy);
            } catch (RuntimeException e) {
                LOGGER.error("Error handling payload {}", type.id(), e);
            } finally {
                out.release();
            }
        });
    }

    /** Waits until every payload sent so far has been delivered. */
    public static void flush() {
        try {
            NETWORK.submit(() -> {}).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}

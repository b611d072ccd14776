/*
 * Turns streamed JPEG frames into a texture per receiver. handle queues packets, at most 64, and
 * records the sender's clock with the local arrival time. present extrapolates that clock, takes
 * the newest due packet, decodes it and uploads it. tick drops receivers that have gone silent for
 * 5 s, and end packets and clear release their textures. Uploads share one direct pixel buffer,
 * which NowPlayingCards also uses through the package-private helpers.
 */
package com.callaza.soundstage.client.video;

import com.callaza.soundstage.network.VideoPacket;

import dev.calbevel.armalib.ui.StreamingTexture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** The video each receiver's screens show. */
public final class ClientVideoReceivers {
    private static final Map<BlockPos, Receiver> RECEIVERS = new HashMap<>();
    /**
     * Grows to the largest image uploaded so far and is reused for every upload.
     */
    private static ByteBuffer pixels = ByteBuffer.allocateDirect(0);

    /** A picture on a texture, its size and time (ms). */
    public record Frame(int width, int height, Identifier texture, long ptsMillis) {}

    private static final class Receiver {
        final ArrayDeque<VideoPacket> pending = new ArrayDeque<>();
        final Identifier id;
        final StreamingTexture texture;
        Frame shown;
        /**
         * clockMillis is the sender's clock from the last packet, and clockNanos is the local time
         * that packet arrived.
         */
        long clockMillis, clockNanos;

        Receiver(BlockPos pos) {
            // The id comes from the packed position, so each position keeps one texture name.
            id = Identifier.fromNamespaceAndPath("soundstage", "video/" + Long.toHexString(pos.asLong()));
            texture = texture(id);
        }
    }

    private ClientVideoReceivers() {}

    public static void handle(VideoPacket packet) {
        if (packet.isEnd()) {
            Receiver gone = RECEIVERS.remove(packet.receiverPos());
            if (gone != null) release(gone.id);
            return;
        }
        Receiver receiver = RECEIVERS.computeIfAbsent(packet.receiverPos(), Receiver::new);
        // With 64 queued, the oldest packet is dropped to make room.
        if (receiver.pending.size() >= 64) receiver.pending.poll();
        receiver.pending.add(packet);
        receiver.clockMillis = packet.clockMillis();
        receiver.clockNanos = System.nanoTime();
    }

    /** The receiver's frame due now; null without video. */
    public static Frame present(BlockPos receiverPos) {
        Receiver receiver = RECEIVERS.get(receiverPos);
        if (receiver == null) return null;
        // With clockMillis 10000 and 250 ms since the last packet, now is 10250.
        long now = receiver.clockMillis + (System.nanoTime() - receiver.clockNanos) / 1_000_000;
        VideoPacket due = null;
        while (!receiver.pending.isEmpty() && receiver.pending.peek().ptsMillis() <= now) due = receiver.pending.poll();
        try {
            // ImageIO.read returns null for data it cannot decode; the previous frame then stays
            // shown.
            BufferedImage image = due == null ? null : ImageIO.read(new ByteArrayInputStream(due.jpeg()));
            if (image != null) {
                upload(receiver.texture, image);
                receiver.shown = new Frame(image.getWidth(), image.getHeight(), receiver.id, due.ptsMillis());
            }
        } catch (IOException ignored) {
        }
        return receiver.shown;
    }

    /** Drops the pictures of receivers that sent nothing for 5 s. */
    public static void tick() { RECEIVERS.values().removeIf(r -> System.nanoTime() - r.clockNanos > 5_000_000_000L && release(r.id)); }

    public static void clear() { RECEIVERS.values().removeIf(r -> release(r.id)); }

    static StreamingTexture texture(Identifier id) {
        StreamingTexture texture = new StreamingTexture(id.toString());
        Minecraft.getInstance().getTextureManager().register(id, texture);
        return texture;
    }

    /** Releases the texture under {@code id}; true, for use in filters. */
    static boolean release(Identifier id) {
        Minecraft.getInstance().getTextureManager().release(id);
        return true;
    }

    static void upload(StreamingTexture texture, BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        // Four bytes per pixel; 640 by 360 needs 921,600 bytes.
        if (pixels.capacity() < w * h * 4) pixels = ByteBuffer.allocateDirect(w * h * 4);
        pixels.clear();
        for (int argb : image.getRGB(0, 0, w, h, null, 0, w)) {
            // Each ARGB int becomes R, G, B, A bytes in that order.
            pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        }
        // flip limits the buffer to the bytes just written.
        texture.upload(pixels.flip(), w, h);
    }
}

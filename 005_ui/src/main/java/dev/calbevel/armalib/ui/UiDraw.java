package dev.calbevel.armalib.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Rounded rectangles, icons and remote artwork, drawn as pixel rows through {@link UiGraphics}. */
public final class UiDraw {
    /** Artwork is scaled down to at most this many pixels a side when decoded. */
    private static final int ART_MAX = 256;
    private static final int ART_CACHE = 32;
    private static final int TIMEOUT_MILLIS = 10_000;

    private static final AtomicInteger ART_IDS = new AtomicInteger();
    private static final ExecutorService FETCH = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "ArmaLib artwork");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, Artwork> ARTWORK = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Artwork> eldest) {
            if (size() <= ART_CACHE) return false;
            eldest.getValue().release();
            return true;
        }
    };

    private UiDraw() {
    }

    public static void roundRect(UiGraphics g, double x, double y, double w, double h, double radius, int argb) {
        rows(g, x, y, w, h, radius, radius, argb);
    }

    /** A rectangle with only its top corners rounded. */
    public static void roundTop(UiGraphics g, double x, double y, double w, double h, double radius, int argb) {
        rows(g, x, y, w, h, radius, 0, argb);
    }

    /** Fills the rectangle row by row, each row inset by the corner arcs it crosses. */
    private static void rows(UiGraphics g, double x, double y, double w, double h, double top, double bottom, int argb) {
        int x0 = (int) Math.round(x);
        int y0 = (int) Math.round(y);
        int x1 = (int) Math.round(x + w);
        int y1 = (int) Math.round(y + h);
        double limit = Math.min(x1 - x0, y1 - y0) / 2.0;
        top = Math.min(top, limit);
        bottom = Math.min(bottom, limit);
        int runStart = y0;
        int runInset = -1;
        for (int row = y0; row <= y1; row++) {
            int inset = row == y1 ? -1 : Math.max(inset(top, row - y0), inset(bottom, y1 - 1 - row));
            if (inset != runInset) {
                if (runInset >= 0) g.fill(x0 + runInset, runStart, x1 - runInset, row, argb);
                runStart = row;
                runInset = inset;
            }
        }
    }

    /** How far a corner of the given radius cuts into the row {@code index} rows from its edge. */
    private static int inset(double radius, int index) {
        if (index >= radius) return 0;
        double dy = radius - (index + 0.5);
        return (int) Math.round(radius - Math.sqrt(Math.max(0, radius * radius - dy * dy)));
    }

    /** Draws an icon in the {@code size x size} square at {@code x, y}. */
    public static void icon(UiGraphics g, UiIcon icon, int x, int y, int size, int argb) {
        int runStart = 0;
        for (int row = 1; row <= size; row++) {
            // Target rows that sample the same mask row are drawn as one band.
            if (row < size && row * UiIcon.GRID / size == runStart * UiIcon.GRID / size) continue;
            int maskRow = runStart * UiIcon.GRID / size;
            for (int col = 0; col < UiIcon.GRID; col++) {
                if (!icon.set(col, maskRow)) continue;
                int end = col;
                while (end < UiIcon.GRID && icon.set(end, maskRow)) end++;
                g.fill(x + scale(col, size), y + runStart, x + scale(end, size), y + row, argb);
                col = end;
            }
            runStart = row;
        }
    }

    private static int scale(int cell, int size) {
        return (int) Math.round(cell * size / (double) UiIcon.GRID);
    }

    /** Draws an icon centred on {@code cx, cy}. */
    public static void iconCentred(UiGraphics g, UiIcon icon, double cx, double cy, int size, int argb) {
        icon(g, icon, (int) Math.round(cx - size / 2.0), (int) Math.round(cy - size / 2.0), size, argb);
    }

    /** Draws the image at the URL, loaded off the render thread, cropped and corner-rounded; null until drawn. */
    public static @Nullable Identifier artwork(UiGraphics g, @Nullable String url, int x, int y, int w, int h,
                                               int radius, int argb) {
        if (url == null || url.isEmpty() || w <= 0 || h <= 0) return null;
        Artwork art = ARTWORK.computeIfAbsent(url, Artwork::new);
        if (!art.ready()) return null;
        // Crop the centre of the image to the box's aspect.
        float scale = Math.min(art.width / (float) w, art.height / (float) h);
        int uw = Math.round(w * scale);
        int vh = Math.round(h * scale);
        g.blit(art.id, x, y, w, h, (art.width - uw) / 2F, (art.height - vh) / 2F, uw, vh, art.width, art.height);
        int x1 = x + w;
        for (int row = 0; row < Math.min(radius, h); row++) {
            int inset = inset(radius, row);
            g.fill(x, y + row, x + inset, y + row + 1, argb);
            g.fill(x1 - inset, y + row, x1, y + row + 1, argb);
            g.fill(x, y + h - 1 - row, x + inset, y + h - row, argb);
            g.fill(x1 - inset, y + h - 1 - row, x1, y + h - row, argb);
        }
        return art.id;
    }

    /** One remote image: fetched and decoded on a worker, uploaded on the render thread. */
    private static final class Artwork {
        private final String url;
        private final CompletableFuture<BufferedImage> decoded;
        private StreamingTexture texture;
        private Identifier id;
        private int width;
        private int height;

        Artwork(String url) {
            this.url = url;
            this.decoded = CompletableFuture.supplyAsync(this::fetch, FETCH);
        }

        private BufferedImage fetch() {
            try {
                URLConnection connection = URI.create(url).toURL().openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                BufferedImage image;
                try (InputStream in = connection.getInputStream()) {
                    image = ImageIO.read(in);
                }
                if (image == null) throw new IOException("not an image: " + url);
                double shrink = Math.min(1.0, ART_MAX / (double) Math.max(image.getWidth(), image.getHeight()));
                int w = Math.max(1, (int) Math.round(image.getWidth() * shrink));
                int h = Math.max(1, (int) Math.round(image.getHeight() * shrink));
                BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = argb.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.drawImage(image, 0, 0, w, h, null);
                graphics.dispose();
                return argb;
            } catch (IOException | IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }

        /** Whether the texture can be drawn; uploads it the first time the image is ready. */
        boolean ready() {
            if (id != null) return true;
            if (!decoded.isDone() || decoded.isCompletedExceptionally()) return false;
            BufferedImage image = decoded.join();
            width = image.getWidth();
            height = image.getHeight();
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            for (int py = 0; py < height; py++) {
                for (int px = 0; px < width; px++) {
                    int argb = image.getRGB(px, py);
                    pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                }
            }
            texture = new StreamingTexture("armalib artwork " + url);
            texture.upload(pixels.flip(), width, height);
            id = Identifier.fromNamespaceAndPath("armalib_ui", "artwork/" + ART_IDS.incrementAndGet());
            Minecraft.getInstance().getTextureManager().register(id, texture);
            return true;
        }

        void release() {
            decoded.cancel(false);
            if (id != null) Minecraft.getInstance().getTextureManager().release(id);
        }
    }
}

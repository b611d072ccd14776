package dev.calbevel.armalib.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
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
    /**
     * Gives each artwork texture its own id.
     */
    private static final AtomicInteger ART_IDS = new AtomicInteger();
    /**
     * Two workers fetch images. They are daemon threads, so they never keep the JVM running.
     */
    private static final ExecutorService FETCH = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "ArmaLib artwork");
        thread.setDaemon(true);
        return thread;
    });
    /** The last 32 images drawn; the eldest texture is released. */
    private static final Map<String, Artwork> ARTWORK = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Artwork> eldest) {
            if (size() <= 32) return false;
            eldest.getValue().release();
            return true;
        }
    };

    private UiDraw() {}

    public static void roundRect(UiGraphics g, double x, double y, double w, double h, double radius, int argb) {
        rows(g, x, y, w, h, radius, radius, argb);
    }

    /** A rectangle with only its top corners rounded. */
    public static void roundTop(UiGraphics g, double x, double y, double w, double h, double radius, int argb) {
        rows(g, x, y, w, h, radius, 0, argb);
    }

    /** Fills the rectangle row by row, each run of equal rows inset by the corner arcs it crosses. */
    private static void rows(UiGraphics g, double x, double y, double w, double h, double top, double bottom, int argb) {
        int x0 = (int) Math.round(x);
        int y0 = (int) Math.round(y);
        int x1 = (int) Math.round(x + w);
        int y1 = (int) Math.round(y + h);
        // Radii are capped at half the shorter side so the arcs never overlap. A 20x12 rectangle
        // with radius 10 uses 6.
        double limit = Math.min(x1 - x0, y1 - y0) / 2.0;
        top = Math.min(top, limit);
        bottom = Math.min(bottom, limit);
        int runStart = y0;
        int runInset = -1;
        // The loop runs one row past the last. Inset -1 on that row differs from every real inset,
        // which forces the final run to be filled.
        for (int row = y0; row <= y1; row++) {
            // A row takes the larger cut of the top and bottom arcs. Middle rows get 0.
            int inset = row == y1 ? -1 : Math.max(inset(top, row - y0), inset(bottom, y1 - 1 - row));
            if (inset != runInset) {
                // The starting inset of -1 means nothing is filled before the first run begins.
                if (runInset >= 0) g.fill(x0 + runInset, runStart, x1 - runInset, row, argb);
                runStart = row;
                runInset = inset;
            }
        }
    }

    /** How far a corner of the given radius cuts into the row {@code index} rows from its edge. */
    private static int inset(double radius, int index) {
        if (index >= radius) return 0;
        // Measured at the row's centre. For radius 4, rows 0 to 3 get insets 2, 1, 0 and 0.
        double dy = radius - (index + 0.5);
        return (int) Math.round(radius - Math.sqrt(Math.max(0, radius * radius - dy * dy)));
    }

    /** Draws an icon in the {@code size x size} square at {@code x, y}, target rows sampling one mask row as a band. */
    public static void icon(UiGraphics g, UiIcon icon, int x, int y, int size, int argb) {
        int runStart = 0;
        for (int row = 1; row <= size; row++) {
            // Each band is the run of target rows that map to the same mask row, so it is filled
            // once.
            int maskRow = runStart * UiIcon.GRID / size;
            if (row < size && row * UiIcon.GRID / size == maskRow) continue;
            for (int col = 0; col < UiIcon.GRID; col++) {
                int end = col;
                while (end < UiIcon.GRID && icon.set(end, maskRow)) end++;
                if (end > col) g.fill(x + scale(col, size), y + runStart, x + scale(end, size), y + row, argb);
                // The cell at end is unset or past the grid, so the loop's col++ can skip it.
                col = end;
            }
            runStart = row;
        }
    }

    private static int scale(int cell, int size) {
        // Cell edges are scaled and rounded independently, so adjacent runs share edges without
        // gaps.
        return (int) Math.round(cell * size / (double) UiIcon.GRID);
    }

    public static void iconCentred(UiGraphics g, UiIcon icon, double cx, double cy, int size, int argb) {
        icon(g, icon, (int) Math.round(cx - size / 2.0), (int) Math.round(cy - size / 2.0), size, argb);
    }

    /** Draws the image at the URL, loaded off the render thread, centre-cropped and corner-rounded; null until drawn. */
    public static @Nullable Identifier artwork(UiGraphics g, @Nullable String url, int x, int y, int w, int h,
                                               int radius, int argb) {
        // A null or empty URL, or an empty box, draws nothing and starts no fetch.
        if (url == null || url.isEmpty() || w <= 0 || h <= 0) return null;
        // The first request for a URL starts its fetch. Later requests reuse it and refresh its
        // place in the cache.
        Artwork art = ARTWORK.computeIfAbsent(url, Artwork::new);
        if (!art.ready()) return null;
        int tw = art.texture.width();
        int th = art.texture.height();
        // Centre crop. The region sampled has the box's aspect and fits inside the texture. For a
        // 256x128 texture in a 44x30 box, the scale is about 4.27, giving a 188x128 region
        // starting at u 34.
        float scale = Math.min(tw / (float) w, th / (float) h);
        int uw = Math.round(w * scale);
        int vh = Math.round(h * scale);
        g.blit(art.id, x, y, w, h, (tw - uw) / 2F, (th - vh) / 2F, uw, vh, tw, th);
        // The blit is square, so the corners are painted over in argb, the background colour.
        for (int row = 0; row < Math.min(radius, h); row++) {
            int inset = inset(radius, row);
            // Each corner row is painted at the top and mirrored at the bottom.
            for (int at : new int[] {y + row, y + h - 1 - row}) {
                g.fill(x, at, x + inset, at + 1, argb);
                g.fill(x + w - inset, at, x + w, at + 1, argb);
            }
        }
        return art.id;
    }

    /** Fetches and decodes the image at {@code url}, scaled down to {@link #ART_MAX} a side. */
    private static BufferedImage fetch(String url) {
        try {
            URLConnection connection = URI.create(url).toURL().openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            BufferedImage image;
            try (InputStream in = connection.getInputStream()) {
                // ImageIO.read gives null for an unrecognised format. This turns that case into a
                // failed future.
                image = Objects.requireNonNull(ImageIO.read(in), "not an image");
            }
            // Example: 1024x512 gives 0.25 and becomes 256x128. Images already within 256 px a
            // side are returned unchanged.
            double shrink = ART_MAX / (double) Math.max(image.getWidth(), image.getHeight());
            if (shrink >= 1) return image;
            // Each side is kept at least one pixel, for very thin images.
            BufferedImage small = new BufferedImage(Math.max(1, (int) (image.getWidth() * shrink)),
                    Math.max(1, (int) (image.getHeight() * shrink)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = small.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
            graphics.dispose();
            return small;
        } catch (IOException e) {
            // Suppliers cannot throw checked exceptions. The failure completes the future
            // exceptionally and ready() stays false.
            throw new UncheckedIOException(e);
        }
    }

    /** One remote image: fetched and decoded on a worker, uploaded on the render thread. */
    private static final class Artwork {
        private final CompletableFuture<BufferedImage> decoded;
        private StreamingTexture texture;
        private Identifier id;

        Artwork(String url) {
            decoded = CompletableFuture.supplyAsync(() -> fetch(url), FETCH);
        }

        /** Whether the texture can be drawn; uploads it the first time the image is ready. */
        boolean ready() {
            if (id != null) return true;
            // A failed fetch is never ready. It stays cached and is not retried unless it is
            // evicted.
            if (!decoded.isDone() || decoded.isCompletedExceptionally()) return false;
            BufferedImage image = decoded.join();
            int w = image.getWidth();
            int h = image.getHeight();
            ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
            for (int argb : image.getRGB(0, 0, w, h, null, 0, w)) {
                // Reorders each ARGB int into R, G, B, A bytes for RGBA8.
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
            texture = new StreamingTexture("armalib artwork");
            // flip sets the limit to the bytes written and rewinds the buffer for reading.
            texture.upload(pixels.flip(), w, h);
            id = Identifier.fromNamespaceAndPath(ArmaUi.MOD_ID, "artwork/" + ART_IDS.incrementAndGet());
            Minecraft.getInstance().getTextureManager().register(id, texture);
            return true;
        }

        void release() {
            // Cancels a fetch that has not finished. The texture is released only if it was
            // registered.
            decoded.cancel(false);
            if (id != null) Minecraft.getInstance().getTextureManager().release(id);
        }
    }
}

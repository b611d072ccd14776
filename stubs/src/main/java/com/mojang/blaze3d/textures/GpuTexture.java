// Stand-in for Blaze3D's GpuTexture: a device texture whose texels (layer 0, mip 0) live on the heap.
package com.mojang.blaze3d.textures;

import java.nio.ByteBuffer;

/** A texture on the graphics device. */
public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    public final String label;
    public final int usage;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final int mipLevels;
    private final ByteBuffer texels;
    private boolean closed;

    public GpuTexture(String label, int usage, TextureFormat format, int width, int height, int mipLevels) {
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.mipLevels = mipLevels;
        this.texels = ByteBuffer.allocate(width * height * format.pixelSize());
    }

    public TextureFormat getFormat() { return format; }
    public int getWidth(int mipLevel) { return Math.max(1, width >> mipLevel); }
    public int getHeight(int mipLevel) { return Math.max(1, height >> mipLevel); }
    public int getMipLevels() { return mipLevels; }
    public boolean isClosed() { return closed; }

    /** Texels row-major from the top-left. */
    public ByteBuffer texels() {
        return texels.asReadOnlyBuffer();
    }

    /** Copies a tightly packed {@code w}x{@code h} region from {@code src} to ({@code x}, {@code y}). */
    public void write(ByteBuffer src, int x, int y, int w, int h) {
        if (closed || (usage & USAGE_COPY_DST) == 0) {
            throw new IllegalStateException("Texture closed or not a copy destination: " + label);
        }
        if (x < 0 || y < 0 || x + w > width || y + h > height) {
            throw new IllegalArgumentException("Region outside " + width + "x" + height + ": " + label);
        }
        int row = w * format.pixelSize();
        for (int r = 0; r < h; r++) {
            texels.put(((y + r) * width + x) * format.pixelSize(), src, src.position() + r * row, row);
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}

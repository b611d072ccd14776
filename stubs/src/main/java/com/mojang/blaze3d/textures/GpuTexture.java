// Stand-in for Blaze3D's GpuTexture.
package com.mojang.blaze3d.textures;

import java.nio.ByteBuffer;

public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1, USAGE_TEXTURE_BINDING = 4, USAGE_RENDER_ATTACHMENT = 8;
    public final String label;
    private final int width;
    private final ByteBuffer texels;
    private boolean closed;
    public GpuTexture(String label, int width, int height) { this.label = label; this.width = width; texels = ByteBuffer.allocate(width * height * 4); }
    public int getWidth(int mipLevel) { return width >> mipLevel; }
    public boolean isClosed() { return closed; }
    public ByteBuffer texels() { return texels.asReadOnlyBuffer(); }
    public void write(ByteBuffer src, int x, int y, int w, int h) {
        for (int r = 0; r < h; r++) texels.put(((y + r) * width + x) * 4, src, src.position() + r * w * 4, w * 4);
    }
    @Override public void close() { closed = true; }
}

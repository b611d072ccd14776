// Stand-in for Blaze3D's GpuTextureView: a view of a texture, bound to passes.
package com.mojang.blaze3d.textures;

/** A view of a texture. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() { return texture; }
    public boolean isClosed() { return closed || texture.isClosed(); }

    @Override
    public void close() {
        closed = true;
    }
}

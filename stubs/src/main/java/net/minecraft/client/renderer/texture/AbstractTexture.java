// Stand-in for Minecraft's AbstractTexture: a device texture with its view and sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/** A texture the client holds. */
public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler;

    /** Creates an RGBA texture of this size with its view, sampled with repeat and nearest filtering. */
    protected void create(String label, int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        texture = device.createTexture(() -> label, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                TextureFormat.RGBA8, width, height, 1, 1);
        textureView = device.createTextureView(texture);
        sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);
    }

    public GpuTexture getTexture() {
        if (texture == null) throw new IllegalStateException("Texture does not exist yet");
        return texture;
    }

    public GpuTextureView getTextureView() {
        if (textureView == null) throw new IllegalStateException("Texture does not exist yet");
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    @Override
    public void close() {
        if (texture != null) texture.close();
        if (textureView != null) textureView.close();
        texture = null;
        textureView = null;
    }
}

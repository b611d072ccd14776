package dev.calbevel.armalib.ui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.util.Objects;

import net.minecraft.client.renderer.texture.AbstractTexture;

/**
 * A GPU texture the caller owns and can rewrite at whatever rate it likes, written directly through
 * {@code writeToTexture} from a caller-supplied buffer.
 *
 * <p>The texture is recreated whenever the size changes; otherwise each upload rewrites the existing one.
 */
public class StreamingTexture extends AbstractTexture {
    private final String label;
    private int width;
    private int height;

    public StreamingTexture(String label) {
        this.label = Objects.requireNonNull(label, "label");
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Uploads an RGBA8 image, top-left origin and tightly packed, creating the texture if needed. */
    public void upload(ByteBuffer pixels, int width, int height) {
        // Every GPU call below has to run on the render thread.
        RenderSystem.assertOnRenderThread();
        // Sizes of zero or less are rejected before any GPU work.
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("size " + width + "x" + height);
        try {
            // An unchanged size keeps the existing texture and only rewrites its pixels.
            if (texture == null || width != this.width || height != this.height) {
                if (texture != null) close();
                texture = RenderSystem.getDevice().createTexture(() -> label,
                        GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                        TextureFormat.RGBA8, width, height, 1, 1);
                textureView = RenderSystem.getDevice().createTextureView(this.texture);
                this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
                // The recorded size is set only after the new texture and view exist, so it always
                // describes the current texture.
                this.width = width;
                this.height = height;
            }
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToTexture(texture, pixels, NativeImage.Format.RGBA, 0, 0, 0, 0, width, height);
        } finally {
            // Keeps the buffer, whose memory the write reads directly, reachable until the write
            // has returned.
            Reference.reachabilityFence(pixels);
        }
    }
}

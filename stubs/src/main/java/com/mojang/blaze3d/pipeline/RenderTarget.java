// Stand-in for Blaze3D's RenderTarget: a colour texture and an optional depth texture drawn into.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/** A target for render passes. */
public class RenderTarget {
    public final boolean useDepth;
    public final int width;
    public final int height;
    private final GpuTextureView color;
    private final GpuTextureView depth;

    /** A target with colour and depth. */
    public RenderTarget(int width, int height) {
        this("Main", width, height, true);
    }

    public RenderTarget(String label, int width, int height, boolean useDepth) {
        this.useDepth = useDepth;
        this.width = width;
        this.height = height;
        GpuDevice device = RenderSystem.getDevice();
        int usage = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING;
        color = device.createTextureView(device.createTexture(() -> label + " / Color", usage, TextureFormat.RGBA8,
                width, height, 1, 1));
        depth = !useDepth ? null : device.createTextureView(device.createTexture(() -> label + " / Depth", usage,
                TextureFormat.DEPTH32, width, height, 1, 1));
    }

    public GpuTextureView getColorTextureView() {
        return color;
    }

    /** The depth view, or null without depth. */
    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}

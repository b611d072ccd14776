// Stand-in for Blaze3D's RenderTarget.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public class RenderTarget {
    /**
     * Always true in this stub; Blaze3D sets it from a constructor argument.
     */
    public final boolean useDepth = true;
    private final GpuTextureView color, depth;
    public RenderTarget(int width, int height) {
        color = view("Main / Color", TextureFormat.RGBA8, width, height);
        depth = view("Main / Depth", TextureFormat.DEPTH32, width, height);
    }
    private static GpuTextureView view(String label, TextureFormat format, int width, int height) {
        var device = RenderSystem.getDevice();
        return device.createTextureView(device.createTexture(() -> label,
                GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING, format, width, height, 1, 1));
    }
    public GpuTextureView getColorTextureView() { return color; }
    public GpuTextureView getDepthTextureView() { return depth; }
}

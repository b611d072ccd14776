// Stand-in for Minecraft's RenderSetup.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class RenderSetup {
    final RenderPipeline pipeline;
    final Map<String, Identifier> textures = new LinkedHashMap<>();
    /**
     * These flags are stored, but nothing here reads them, unlike Minecraft, where they control
     * lightmap, overlay, crumbling and sorting.
     */
    private boolean useLightmap, useOverlay, affectsCrumbling, sortOnUpload;
    private OutlineProperty outline;
    private RenderSetup(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public static RenderSetup builder(RenderPipeline pipeline) { return new RenderSetup(pipeline); }
    public RenderSetup withTexture(String sampler, Identifier texture) { textures.put(sampler, texture); return this; }
    public RenderSetup useLightmap() { useLightmap = true; return this; }
    public RenderSetup useOverlay() { useOverlay = true; return this; }
    public RenderSetup affectsCrumbling() { affectsCrumbling = true; return this; }
    public RenderSetup sortOnUpload() { sortOnUpload = true; return this; }
    public RenderSetup setOutline(OutlineProperty outline) { this.outline = outline; return this; }
    /**
     * Returns the builder itself, while Minecraft builds a separate RenderSetup.
     */
    public RenderSetup createRenderSetup() { return this; }
    public Map<String, TextureAndSampler> getTextures() {
        var bound = new LinkedHashMap<String, TextureAndSampler>();
        textures.forEach((sampler, id) -> {
            var texture = Minecraft.getInstance().getTextureManager().getTexture(id);
            bound.put(sampler, new TextureAndSampler(texture.getTextureView(), texture.getSampler()));
        });
        return bound;
    }
    public record TextureAndSampler(GpuTextureView textureView, GpuSampler sampler) {}
    public enum OutlineProperty { AFFECTS_OUTLINE }
}

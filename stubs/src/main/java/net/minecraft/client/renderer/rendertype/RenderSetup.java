// Stand-in for Minecraft's RenderSetup: a render type's pipeline, textures by sampler name and flags.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

/** The state a render type sets up; {@link #builder} gives a setup filled in by the chained calls. */
public final class RenderSetup {
    public final RenderPipeline pipeline;
    /** Texture ids by sampler name. */
    public final Map<String, Identifier> textures = new LinkedHashMap<>();
    public boolean useLightmap;
    public boolean useOverlay;
    public boolean affectsCrumbling;
    public boolean sortOnUpload;
    public OutlineProperty outline = OutlineProperty.NONE;

    private RenderSetup(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public static RenderSetup builder(RenderPipeline pipeline) {
        return new RenderSetup(pipeline);
    }

    /** The textures to bind by sampler name, resolved through the texture manager. */
    public Map<String, TextureAndSampler> getTextures() {
        Map<String, TextureAndSampler> bound = new LinkedHashMap<>();
        textures.forEach((sampler, id) -> {
            AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
            bound.put(sampler, new TextureAndSampler(texture.getTextureView(), texture.getSampler()));
        });
        return bound;
    }

    public RenderSetup withTexture(String sampler, Identifier texture) { textures.put(sampler, texture); return this; }
    public RenderSetup useLightmap() { useLightmap = true; return this; }
    public RenderSetup useOverlay() { useOverlay = true; return this; }
    public RenderSetup affectsCrumbling() { affectsCrumbling = true; return this; }
    public RenderSetup sortOnUpload() { sortOnUpload = true; return this; }
    public RenderSetup setOutline(OutlineProperty outline) { this.outline = outline; return this; }

    /** Ends the chain. */
    public RenderSetup createRenderSetup() {
        return this;
    }

    /** A texture view and the sampler it is read with. */
    public record TextureAndSampler(GpuTextureView textureView, GpuSampler sampler) {
    }

    /** How a type relates to entity outlines. */
    public enum OutlineProperty {
        NONE,
        AFFECTS_OUTLINE
    }
}

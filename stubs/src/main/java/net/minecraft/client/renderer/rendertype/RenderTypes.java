// Stand-in for Minecraft's RenderTypes.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> ENTITY = new ConcurrentHashMap<>();
    private static final RenderType CUTOUT_MOVING_BLOCK = RenderType.create("cutout_moving_block",
            RenderSetup.builder(RenderPipelines.CUTOUT_BLOCK).withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS).useLightmap());
    private static final RenderType TEXT_BACKGROUND = RenderType.create("text_background",
            RenderSetup.builder(RenderPipelines.TEXT_BACKGROUND).useLightmap().sortOnUpload());
    public static RenderType entitySolid(Identifier texture) { return entity("entity_solid", RenderPipelines.ENTITY_SOLID, texture); }
    public static RenderType entityCutout(Identifier texture) { return entity("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture); }
    public static RenderType cutoutMovingBlock() { return CUTOUT_MOVING_BLOCK; }
    public static RenderType textBackground() { return TEXT_BACKGROUND; }
    private static RenderType entity(String name, RenderPipeline pipeline, Identifier texture) {
        return ENTITY.computeIfAbsent(name + " " + texture, k -> RenderType.create(name, RenderSetup.builder(pipeline)
                .withTexture("Sampler0", texture).useLightmap().useOverlay().affectsCrumbling()
                .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)));
    }
}

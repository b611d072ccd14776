// Stand-in for Minecraft's RenderPipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final ColorTargetState BLEND = new ColorTargetState(BlendFunction.TRANSLUCENT);
    /**
     * The light-direction snippet is the fog snippet itself, with none of the uniforms that
     * Minecraft's snippets declare.
     */
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = RenderPipeline.builder()
            .withDepthStencilState(DepthStencilState.DEFAULT).buildSnippet(), MATRICES_FOG_LIGHT_DIR_SNIPPET = MATRICES_FOG_SNIPPET;
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_FOG_LIGHT_DIR_SNIPPET)
            .withVertexShader("core/entity").withFragmentShader("core/entity")
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS).buildSnippet();
    /**
     * Solid and cutout differ only in location here, while Minecraft gives each pipeline its own
     * shader defines and samplers.
     */
    public static final RenderPipeline ENTITY_SOLID = pipeline(ENTITY_SNIPPET, "entity_solid", null, null, null).build(),
            ENTITY_CUTOUT = pipeline(ENTITY_SNIPPET, "entity_cutout", null, null, null).build(),
            ENTITY_TRANSLUCENT = pipeline(ENTITY_SNIPPET, "entity_translucent", null, null, BLEND).build(),
            CUTOUT_BLOCK = pipeline(MATRICES_FOG_SNIPPET, "cutout_block", "core/terrain", DefaultVertexFormat.BLOCK, null).build(),
            BEACON_BEAM_OPAQUE = pipeline(MATRICES_FOG_SNIPPET, "beacon_beam_opaque", "core/rendertype_beacon_beam",
                    DefaultVertexFormat.BLOCK, null).build(),
            TEXT_BACKGROUND = pipeline(MATRICES_FOG_SNIPPET, "text_background", "core/rendertype_text_background",
                    DefaultVertexFormat.POSITION_COLOR_LIGHTMAP, BLEND).build(),
            GUI_TEXTURED = pipeline(MATRICES_FOG_SNIPPET, "gui_textured", "core/position_tex_color",
                    DefaultVertexFormat.POSITION_TEX_COLOR, BLEND).withDepthStencilState(null).build();
    private static RenderPipeline.Builder pipeline(RenderPipeline.Snippet snippet, String name, String shader, VertexFormat format,
            ColorTargetState blend) {
        var builder = RenderPipeline.builder(snippet).withLocation(Identifier.withDefaultNamespace("pipeline/" + name));
        if (blend != null) builder.withColorTargetState(blend);
        return shader == null ? builder
                : builder.withVertexShader(shader).withFragmentShader(shader).withVertexFormat(format, VertexFormat.Mode.QUADS);
    }
}

// Stand-in for Minecraft's RenderPipelines: the shared snippets and the vanilla pipelines the code draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

/** Vanilla pipelines and snippets. */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = RenderPipeline.builder()
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("Fog", UniformType.UNIFORM_BUFFER)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .buildSnippet();
    public static final RenderPipeline.Snippet MATRICES_FOG_LIGHT_DIR_SNIPPET = RenderPipeline
            .builder(MATRICES_FOG_SNIPPET).withUniform("Lighting", UniformType.UNIFORM_BUFFER).buildSnippet();
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_FOG_LIGHT_DIR_SNIPPET)
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withSampler("Sampler0")
            .withSampler("Sampler2")
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .buildSnippet();

    public static final RenderPipeline ENTITY_SOLID = entity("entity_solid").build();
    public static final RenderPipeline ENTITY_CUTOUT = entity("entity_cutout")
            .withShaderDefine("ALPHA_CUTOUT", 0.1F).withCull(false).build();
    public static final RenderPipeline ENTITY_TRANSLUCENT = entity("entity_translucent")
            .withShaderDefine("ALPHA_CUTOUT", 0.1F).withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build();
    public static final RenderPipeline CUTOUT_BLOCK = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/cutout_block"))
            .withVertexShader("core/terrain")
            .withFragmentShader("core/terrain")
            .withShaderDefine("ALPHA_CUTOUT", 0.5F)
            .withSampler("Sampler0")
            .withSampler("Sampler2")
            .withVertexFormat(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS)
            .build();
    public static final RenderPipeline BEACON_BEAM_OPAQUE = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/beacon_beam_opaque"))
            .withVertexShader("core/rendertype_beacon_beam")
            .withFragmentShader("core/rendertype_beacon_beam")
            .withSampler("Sampler0")
            .withVertexFormat(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS)
            .build();
    public static final RenderPipeline TEXT_BACKGROUND = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/text_background"))
            .withVertexShader("core/rendertype_text_background")
            .withFragmentShader("core/rendertype_text_background")
            .withSampler("Sampler2")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_LIGHTMAP, VertexFormat.Mode.QUADS)
            .build();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(null)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build();

    private RenderPipelines() {
    }

    private static RenderPipeline.Builder entity(String name) {
        return RenderPipeline.builder(ENTITY_SNIPPET).withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withSampler("Sampler1");
    }
}

package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.callaza.soundstage.RigStaging;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.slf4j.LoggerFactory;

/**
 * Render types and pipelines for screens and speakers.
 */
public final class SoundstageRenderTypes {
    private SoundstageRenderTypes() {
        // Throws so the class is never instantiated, even through reflection; it only holds static
        // render types and pipelines.
        throw new AssertionError("state holder only");
    }

    // Glass: translucent entity rendering, memoized per texture.
    private static final Function<Identifier, RenderType> GLASS =
            Util.memoize(SoundstageRenderTypes::createGlass);

    public static RenderType glass(Identifier texture) {
        // The same texture always yields the same RenderType instance.
        return GLASS.apply(texture);
    }

    private static RenderType createGlass(Identifier texture) {
        // GLASS_PIPELINE is declared further down. This works only because the memoized factory
        // runs after class initialization has finished.
        return RenderType.create("soundstage_glass", RenderSetup.builder(GLASS_PIPELINE)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .useOverlay()
                .affectsCrumbling()
                .sortOnUpload()
                .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                .createRenderSetup());
    }

    // The entity snippet with alpha cutout, per-face lighting, translucent blending, no culling
    // and no depth writes.
    private static final RenderPipeline GLASS_PIPELINE = RenderPipeline.builder(
                    RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("soundstage", "pipeline/glass"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1f)
            .withShaderDefine("PER_FACE_LIGHTING")
            .withSampler("Sampler1")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .build();

    // Glowing textures, blended additively.
    private static final RenderPipeline ADDITIVE_EYES_PIPELINE = RenderPipeline.builder(
                    RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("soundstage", "pipeline/additive_eyes"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .build();
    private static final Function<Identifier, RenderType> ADDITIVE_EYES =
            Util.memoize(texture -> RenderType.create("soundstage_eyes", RenderSetup.builder(ADDITIVE_EYES_PIPELINE)
                    .withTexture("Sampler0", texture)
                    .sortOnUpload()
                    .createRenderSetup()));

    // Under Iris, glass and eyes are drawn like vanilla's translucent entities.
    static {
        // Must stay below both pipeline fields: Java runs static initializers in textual order, so
        // moving this block above them would pass null.
        IrisCompat.drawLike(RenderPipelines.ENTITY_TRANSLUCENT, GLASS_PIPELINE);
        IrisCompat.drawLike(RenderPipelines.ENTITY_TRANSLUCENT, ADDITIVE_EYES_PIPELINE);
    }

    /**
     * Relative submit order of blended types: glass and eyes swap places while a shader pack is
     * in use; everything else is 0.
     */
    public static int submitOrder(RenderType type) {
        // With this fault on, every type returns 0, so glass and eyes get no relative order.
        if (RigStaging.fault("blended-unordered")) {
            return 0;
        }
        RenderPipeline pipeline = type.pipeline();
        boolean pack = IrisCompat.isShaderPackInUse();
        // Identity comparison works because each pipeline is a single static instance. Without a
        // pack, eyes give 1 and glass 2; with a pack, glass gives 1 and eyes 2.
        if (pipeline == ADDITIVE_EYES_PIPELINE) {
            return pack ? 2 : 1;
        }
        if (pipeline == GLASS_PIPELINE) {
            return pack ? 1 : 2;
        }
        return 0;
    }

    /** Screen-overlay pipeline (see {@code ScreenOverlay}): position-tex, depth-biased, no depth writes. */
    public static final RenderPipeline OVERLAY_PIPELINE = RenderPipeline.builder()
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withLocation(Identifier.fromNamespaceAndPath("soundstage", "pipeline/screen_overlay"))
            .withVertexShader("core/position_tex")
            .withFragmentShader("core/position_tex")
            .withSampler("Sampler0")
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false, -1f, -4f))
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS)
            .build();
    private static final Function<Identifier, RenderType> OVERLAY =
            Util.memoize(texture -> RenderType.create("soundstage_screen_overlay",
                    RenderSetup.builder(OVERLAY_PIPELINE).withTexture("Sampler0", texture).createRenderSetup()));

    public static RenderType screenOverlay(Identifier texture) {
        return OVERLAY.apply(texture);
    }

    // Chosen once per session.
    private static final VideoProgram VIDEO_PROGRAM = videoProgram();

    /** How screen pictures reach the player, fixed for the session. */
    public enum VideoProgram {
        /** The beacon-beam pipeline only. */
        BEACON,
        /** Redrawn by {@code ScreenOverlay} after the level while a shader pack is in use. */
        OVERLAY
    }

    /** OVERLAY unless a rig stages {@code overlay-off} for this session. */
    private static VideoProgram videoProgram() {
        for (String rig : List.of(
                "soundstage:screen-bars-true",
                "soundstage:caption-look")) {
            // The first listed rig that stages overlay-off wins. This runs once, from
            // VIDEO_PROGRAM's initializer, so the warning logs at most once per session.
            if (RigStaging.sessionStages(rig, "overlay-off")) {
                LoggerFactory.getLogger("Soundstage").warn(
                        "Soundstage: red control — screens draw their picture with"
                                + " BEACON only, and nothing is redrawn after a shader pack"
                                + " (rig {}, overlay-off)", rig);
                return VideoProgram.BEACON;
            }
        }
        return VideoProgram.OVERLAY;
    }

    /** The delivery choice every screen in this session was drawn with. */
    public static VideoProgram videoProgramInUse() {
        // Fixed at class initialization and never reassigned.
        return VIDEO_PROGRAM;
    }

    public static RenderType video(Identifier texture) {
        return VIDEO.apply(texture);
    }

    /**
     * Declared after video(), which is safe because video() is only callable once the class is
     * initialized.
     */
    private static final Function<Identifier, RenderType> VIDEO = Util.memoize(SoundstageRenderTypes::createVideo);

    /**
     * Memoized per texture, so the video-lit fault is read only when a texture's type is first
     * built. Changing the fault later leaves types already built unchanged.
     */
    private static RenderType createVideo(Identifier texture) {
        // The video-lit fault swaps in lit entity rendering; otherwise the opaque beacon beam.
        if (RigStaging.fault("video-lit")) return createLitVideo(texture);
        return RenderType.create("soundstage_video", RenderSetup.builder(RenderPipelines.BEACON_BEAM_OPAQUE)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup());
    }

    /** Lit solid-entity rendering for the video-lit fault. */
    private static RenderType createLitVideo(Identifier texture) {
        // Uses vanilla's lit solid-entity type, replacing the beacon-beam pipeline.
        return RenderTypes.entitySolid(texture);
    }

    // The spider pipeline, with its own vertex stage and the entity fragment stage.
    public static final RenderPipeline SPIDER_PIPELINE = spiderPipeline("pipeline/spider",
            spiderVertexShader(), true);
    // A depth-less build of the same pipeline, only while rigs are active.
    public static final RenderPipeline SPIDER_NO_DEPTH_PIPELINE = RigStaging.ACTIVE
            ? spiderPipeline("pipeline/spider_rig_nodepth", spiderVertexShader(), false) : null;

    /** The spider vertex stage; a non-compiling one under the broken-shader rig. */
    private static Identifier spiderVertexShader() {
        // Read when the spider pipelines are built during class initialization, so the choice
        // holds for the session. With rigs active, this runs once per pipeline and can warn twice.
        if (RigStaging.sessionStages("soundstage:woofer-moves", "broken-shader")) {
            LoggerFactory.getLogger("Soundstage").warn(
                    "Soundstage: red control — the spider pipeline is built from a vertex"
                            + " stage that does not compile (rig soundstage:woofer-moves)");
            return Identifier.fromNamespaceAndPath("soundstage", "core/spider_rig_broken");
        }
        return Identifier.fromNamespaceAndPath("soundstage", "core/spider");
    }

    /**
     * With depth false, no depth-stencil state is set, and the builder keeps its own default.
     */
    private static RenderPipeline spiderPipeline(String location, Identifier vertexShader,
                                                 boolean depth) {
        RenderPipeline.Builder builder = RenderPipeline.builder(
                        RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("soundstage", location))
                .withVertexShader(vertexShader)
                .withFragmentShader("core/entity")
                .withShaderDefine("ALPHA_CUTOUT", 0.1f)
                .withShaderDefine("PER_FACE_LIGHTING")
                .withShaderDefine("NO_OVERLAY")
                .withCull(false)
                .withSampler("Sampler0")
                .withSampler("Sampler2")
                .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS);
        // Only the depth-tested build gets the default depth state.
        if (depth) builder.withDepthStencilState(DepthStencilState.DEFAULT);
        return builder.build();
    }

    /**
     * Volatile so a write on one thread is seen by readers on another. It only ever goes from
     * false to true.
     */
    private static volatile boolean spiderCompiled;

    /** Marks the spider pipeline as compiled. */
    public static void spiderCompiled() {
        spiderCompiled = true;
    }

    /** True once {@link #spiderCompiled()} has been called. */
    public static boolean spiderShaderReady() {
        return spiderCompiled;
    }

    public static RenderType spider(Identifier texture) {
        return SPIDER.apply(texture);
    }

    private static final Function<Identifier, RenderType> SPIDER =
            Util.memoize(SoundstageRenderTypes::createSpider);
    // Each spider type mapped to the plain cutout type for the same texture.
    private static final Map<RenderType, RenderType> UNDISPLACED = new ConcurrentHashMap<>();

    public static RenderType undisplaced(RenderType spider) {
        // Types that are not spider types, or have no entry, come back unchanged.
        RenderType plain = UNDISPLACED.get(spider);
        return plain != null ? plain : spider;
    }

    private static RenderType createSpider(Identifier texture) {
        RenderType rt = RenderType.create("soundstage_spider", RenderSetup.builder(SPIDER_PIPELINE)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .affectsCrumbling()
                .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                .createRenderSetup());
        // The mapping is filled inside the memoized factory, so a spider type has its plain twin
        // from the moment spider(texture) first returns it.
        UNDISPLACED.put(rt, cutoutNoCull(texture));
        // SPIDER_NO_DEPTH_PIPELINE is null unless rigs are active, so the twin must only be built
        // under this guard.
        if (RigStaging.ACTIVE) NO_DEPTH.put(rt, createSpiderWithoutDepth(texture));
        return rt;
    }

    /** The type a spider is drawn with: its no-depth twin under the spider-no-depth fault. */
    public static RenderType drawnAs(RenderType spider) {
        // Without the fault, or without a twin (rigs inactive), the spider type itself is drawn.
        if (!RigStaging.fault("spider-no-depth")) return spider;
        RenderType twin = NO_DEPTH.get(spider);
        return twin != null ? twin : spider;
    }

    // No-depth twins of the spider types, built alongside them while rigs are active.
    private static final Map<RenderType, RenderType> NO_DEPTH = new ConcurrentHashMap<>();

    private static RenderType createSpiderWithoutDepth(Identifier texture) {
        return RenderType.create("soundstage_spider_rig_nodepth", RenderSetup.builder(
                        SPIDER_NO_DEPTH_PIPELINE)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .affectsCrumbling()
                .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                .createRenderSetup());
    }

    public static RenderType eyes(Identifier texture) {
        return ADDITIVE_EYES.apply(texture);
    }

    /** Vanilla's cutout moving-block type. */
    public static RenderType cutoutBlock() {
        return RenderTypes.cutoutMovingBlock();
    }

    // Cutout entity art.
    public static RenderType cutoutNoCull(Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    /** Solid entity art. */
    public static RenderType entitySolid(Identifier texture) {
        return RenderTypes.entitySolid(texture);
    }

    /** Caption backgrounds. */
    public static RenderType textBackground() {
        return RenderTypes.textBackground();
    }
}

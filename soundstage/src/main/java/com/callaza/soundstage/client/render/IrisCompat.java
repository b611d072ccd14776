/*
 * Wraps calls to the Iris shader mod so the rest of the code works with or without it. Presence is
 * checked once, by looking for an Iris API class. Each method tests that flag before it touches an
 * Iris class, so those classes load only when Iris is installed.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

/** The bridge to Iris, the shader-pack mod. */
public final class IrisCompat {
    private IrisCompat() {}

    private static final boolean IRIS = IrisCompat.class.getResource("/net/irisshaders/iris/api/v0/IrisApi.class") != null;

    public static boolean isShaderPackInUse() { return IRIS && IrisApi.getInstance().isShaderPackInUse(); }

    public static boolean isRenderingShadows() { return IRIS && IrisApi.getInstance().isRenderingShadowPass(); }

    /** Has a pack draw {@code ours} as entity translucent. */
    public static void drawLike(RenderPipeline vanilla, RenderPipeline ours) {
        if (IRIS) IrisApi.getInstance().assignPipeline(ours, IrisProgram.ENTITIES_TRANSLUCENT);
    }

    /**
     * Switches a loaded pipeline to the block-entity phase and returns the previous phase as a
     * plain Object token, or null when there is no pack or pipeline. Pass the token to
     * restorePhase() afterward; restorePhase() does nothing for null.
     */
    public static Object enterBlockEntityPhase() {
        WorldRenderingPipeline pipeline = isShaderPackInUse() ? Iris.getPipelineManager().getPipelineNullable() : null;
        if (pipeline == null) return null;
        WorldRenderingPhase previous = pipeline.getPhase();
        pipeline.setPhase(WorldRenderingPhase.BLOCK_ENTITIES);
        return previous;
    }

    public static void restorePhase(Object previous) {
        WorldRenderingPipeline pipeline = previous == null ? null : Iris.getPipelineManager().getPipelineNullable();
        if (pipeline != null) pipeline.setPhase((WorldRenderingPhase) previous);
    }
}

// Stand-in for Iris's IrisApi (the shader-pack mod's API).
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Iris's public API. */
public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    /** Stand-in switch: a shader pack is in use. */
    public static volatile boolean shaderPackInUse;
    /** Stand-in switch: the pack's shadow pass is rendering. */
    public static volatile boolean renderingShadowPass;

    private final Map<RenderPipeline, IrisProgram> programs = new ConcurrentHashMap<>();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return shaderPackInUse && renderingShadowPass;
    }

    /** Draws {@code pipeline} with the pack's {@code program}. */
    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        programs.put(pipeline, program);
    }

    /** Stand-in only: the program assigned to {@code pipeline}, or null. */
    public IrisProgram assignedProgram(RenderPipeline pipeline) {
        return programs.get(pipeline);
    }
}

// Stand-in for Blaze3D's CompiledRenderPipeline: the outcome of compiling a pipeline's shaders.
package com.mojang.blaze3d.pipeline;

/** A compiled pipeline; invalid when a shader stage failed, with the reason. */
public record CompiledRenderPipeline(RenderPipeline pipeline, String error) {
    /** Whether both stages compiled. */
    public boolean isValid() {
        return error == null;
    }
}

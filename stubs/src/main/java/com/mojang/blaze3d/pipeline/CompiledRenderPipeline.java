// Stand-in for Blaze3D's CompiledRenderPipeline.
package com.mojang.blaze3d.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline, String error) {
    public boolean isValid() { return error == null; }
}

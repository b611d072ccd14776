// Stand-in for Blaze3D's DepthStencilState: depth test, depth writes and depth bias.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

/** Depth test, whether depth is written, and the depth bias. */
public record DepthStencilState(CompareOp depthTest, boolean writeDepth, float depthBiasScaleFactor,
        float depthBiasConstant) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);

    public DepthStencilState(CompareOp depthTest, boolean writeDepth) {
        this(depthTest, writeDepth, 0f, 0f);
    }
}

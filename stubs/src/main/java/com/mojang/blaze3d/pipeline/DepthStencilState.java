// Stand-in for Blaze3D's DepthStencilState.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth, float depthBiasScaleFactor, float depthBiasConstant) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
    public DepthStencilState(CompareOp depthTest, boolean writeDepth) { this(depthTest, writeDepth, 0, 0); }
}

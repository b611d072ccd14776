// Stand-in for Blaze3D's ColorTargetState: the colour target's blending.
package com.mojang.blaze3d.pipeline;

/** Colour output state. */
public record ColorTargetState(BlendFunction blendFunction) {
}

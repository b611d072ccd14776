// Stand-in for Blaze3D's BlendFunction: source and destination blend factors.
package com.mojang.blaze3d.pipeline;

/** How a fragment's colour blends with the target. */
public record BlendFunction(String sourceFactor, String destFactor) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
    public static final BlendFunction ADDITIVE = new BlendFunction("ONE", "ONE");
}

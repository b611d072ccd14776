// Stand-in for Blaze3D's UniformType: kinds of uniform bindings.
package com.mojang.blaze3d.shaders;

/** Kind of a uniform binding. */
public enum UniformType {
    UNIFORM_BUFFER,
    TEXEL_BUFFER
}

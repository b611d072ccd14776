// Stand-in for Blaze3D's AddressMode: how a sampler treats coordinates outside the texture.
package com.mojang.blaze3d.textures;

/** Wrapping of texture coordinates. */
public enum AddressMode {
    REPEAT,
    CLAMP_TO_EDGE
}

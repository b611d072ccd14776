// Stand-in for Blaze3D's FilterMode: texture sampling filters.
package com.mojang.blaze3d.textures;

/** How a sampler filters texels. */
public enum FilterMode {
    NEAREST,
    LINEAR
}

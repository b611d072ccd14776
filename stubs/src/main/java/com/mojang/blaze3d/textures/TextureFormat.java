// Stand-in for Blaze3D's TextureFormat: texel formats with their sizes.
package com.mojang.blaze3d.textures;

/** Texel format of a texture. */
public enum TextureFormat {
    RGBA8,
    DEPTH32;

    /** Bytes per texel. */
    public int pixelSize() {
        return 4;
    }
}

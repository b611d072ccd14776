// Stand-in for Blaze3D's NativeImage: only its pixel formats, used by texture uploads.
package com.mojang.blaze3d.platform;

/** Image pixel layouts. */
public final class NativeImage {
    private NativeImage() {
    }

    /** A pixel layout. */
    public enum Format {
        RGBA
    }
}

// Stand-in for Blaze3D's NativeImage.
package com.mojang.blaze3d.platform;

public final class NativeImage {
    public enum Format { RGBA }
}

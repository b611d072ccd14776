// Stand-in for Blaze3D's GlBuffer.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;

public class GlBuffer extends GpuBuffer {
    private static int names;
    /**
     * A counter here, not an OpenGL buffer name.
     */
    protected final int handle = ++names;
    public final String label;
    public GlBuffer(String label, long size) { super(size); this.label = label; }
    @Override public String toString() { return "GlBuffer[" + handle + " " + label + "]"; }
}

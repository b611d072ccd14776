// Stand-in for Blaze3D's Tesselator: the shared builder for immediate geometry.
package com.mojang.blaze3d.vertex;

/** One shared buffer for immediate draws. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final ByteBufferBuilder memory = new ByteBufferBuilder(64 * 1024);

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    /** Starts a mesh in the shared buffer, dropping any unfinished one. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        memory.used = 0;
        return new BufferBuilder(memory, mode, format);
    }
}

// Stand-in for Blaze3D's Tesselator.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final ByteBufferBuilder memory = new ByteBufferBuilder(64 * 1024);
    public static Tesselator getInstance() { return INSTANCE; }
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) { memory.used = 0; return new BufferBuilder(memory, mode, format); }
}

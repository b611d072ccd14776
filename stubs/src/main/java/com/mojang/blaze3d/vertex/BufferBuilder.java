// Stand-in for Blaze3D's BufferBuilder: writes each vertex's elements at their VertexFormat offsets.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** Builds a mesh into a {@link ByteBufferBuilder}, laid out per its format; elements it lacks are skipped. */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder memory;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int start;
    private int vertices;
    private int current = -1;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
        this.start = memory.used;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        current = memory.reserve(format.getVertexSize());
        vertices++;
        ByteBuffer b = at(VertexFormatElement.POSITION);
        if (b != null) b.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    /** The memory positioned at {@code element} of the current vertex, or null when the format lacks it. */
    private ByteBuffer at(VertexFormatElement element) {
        if (current < 0) throw new IllegalStateException("Not building!");
        int offset = format.getOffset(element);
        ByteBuffer b = memory.buffer();
        return offset < 0 ? null : b.duplicate().order(b.order()).position(current + offset);
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        ByteBuffer m = at(VertexFormatElement.COLOR);
        if (m != null) m.put((byte) r).put((byte) g).put((byte) b).put((byte) a);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        ByteBuffer m = at(VertexFormatElement.UV0);
        if (m != null) m.putFloat(u).putFloat(v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        ByteBuffer m = at(VertexFormatElement.UV1);
        if (m != null) m.putShort((short) u).putShort((short) v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        ByteBuffer m = at(VertexFormatElement.UV2);
        if (m != null) m.putShort((short) u).putShort((short) v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        ByteBuffer m = at(VertexFormatElement.NORMAL);
        if (m != null) m.put(normalByte(x)).put(normalByte(y)).put(normalByte(z));
        return this;
    }

    private static byte normalByte(float c) {
        return (byte) Math.round(Math.max(-1F, Math.min(1F, c)) * 127F);
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }

    /** The mesh (its own off-heap copy), or null without vertices; either way the builder is finished. */
    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        memory.used = start;
        if (vertices == 0) return null;
        int bytes = vertices * format.getVertexSize();
        ByteBuffer copy = MemoryUtil.memAlloc(bytes).put(0, memory.buffer(), start, bytes);
        return new MeshData(copy, new MeshData.DrawState(format, vertices, mode.indexCount(vertices), mode,
                VertexFormat.IndexType.least(vertices)));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}

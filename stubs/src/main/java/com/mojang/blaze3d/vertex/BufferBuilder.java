// Stand-in for Blaze3D's BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.function.Consumer;

import org.lwjgl.system.MemoryUtil;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder memory;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices, current;
    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
    }
    private VertexConsumer put(VertexFormatElement element, Consumer<ByteBuffer> write) {
        int offset = format.getOffset(element);
        if (offset >= 0) write.accept(memory.buffer.duplicate().order(ByteOrder.nativeOrder()).position(current + offset));
        return this;
    }
    /**
     * A vertex with format elements left unset keeps the zeros that reserve wrote, whereas
     * Blaze3D's builder throws for missing elements.
     */
    @Override public VertexConsumer addVertex(float x, float y, float z) {
        current = memory.reserve(format.getVertexSize());
        vertices++;
        return put(VertexFormatElement.POSITION, b -> b.putFloat(x).putFloat(y).putFloat(z));
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        return put(VertexFormatElement.COLOR, m -> m.put((byte) r).put((byte) g).put((byte) b).put((byte) a));
    }
    @Override public VertexConsumer setUv(float u, float v) { return put(VertexFormatElement.UV0, b -> b.putFloat(u).putFloat(v)); }
    @Override public VertexConsumer setUv1(int u, int v) { return put(VertexFormatElement.UV1, shorts(u, v)); }
    @Override public VertexConsumer setUv2(int u, int v) { return put(VertexFormatElement.UV2, shorts(u, v)); }
    private static Consumer<ByteBuffer> shorts(int u, int v) { return b -> b.putShort((short) u).putShort((short) v); }
    @Override public VertexConsumer setLineWidth(float width) { return this; }
    /**
     * Components are not clamped to [-1, 1] before scaling by 127, unlike Blaze3D, which clamps
     * each one.
     */
    @Override public VertexConsumer setNormal(float x, float y, float z) {
        return put(VertexFormatElement.NORMAL, b -> b.put((byte) (x * 127)).put((byte) (y * 127)).put((byte) (z * 127)));
    }
    public MeshData build() {
        memory.used = 0;
        if (vertices == 0) return null;
        int bytes = vertices * format.getVertexSize();
        return new MeshData(MemoryUtil.memAlloc(bytes).put(0, memory.buffer, 0, bytes),
                new MeshData.DrawState(vertices, vertices / 4 * 6, mode, VertexFormat.IndexType.INT));
    }
    public MeshData buildOrThrow() { return Objects.requireNonNull(build(), "BufferBuilder was empty"); }
}

// Stand-in for Blaze3D's ByteBufferBuilder.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class ByteBufferBuilder implements AutoCloseable {
    ByteBuffer buffer;
    int used;
    public ByteBufferBuilder(int capacity) { buffer = MemoryUtil.memAlloc(capacity); }
    int reserve(int bytes) {
        if (used + bytes > buffer.capacity()) buffer = MemoryUtil.memRealloc(buffer, Math.max(buffer.capacity() * 2, used + bytes));
        // Zeroes the reserved bytes; Blaze3D's ByteBufferBuilder.reserve leaves them as they were.
        MemoryUtil.memSet(MemoryUtil.memAddress(buffer, used), 0, bytes);
        return (used += bytes) - bytes;
    }
    @Override public void close() { if (buffer != null) MemoryUtil.memFree(buffer); buffer = null; }
}

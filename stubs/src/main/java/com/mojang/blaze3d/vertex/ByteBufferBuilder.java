// Stand-in for Blaze3D's ByteBufferBuilder: a growable off-heap byte buffer (LWJGL MemoryUtil).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** Off-heap bytes that grow as vertices are reserved; freed by {@link #close}. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    int used;

    public ByteBufferBuilder(int capacity) {
        this.buffer = MemoryUtil.memAlloc(Math.max(capacity, 64));
    }

    /** Reserves {@code bytes} zeroed bytes and returns their offset. */
    int reserve(int bytes) {
        if (used + bytes > buffer().capacity()) {
            buffer = MemoryUtil.memRealloc(buffer, Math.max(buffer.capacity() * 2, used + bytes));
        }
        MemoryUtil.memSet(MemoryUtil.memAddress(buffer, used), 0, bytes);
        used += bytes;
        return used - bytes;
    }

    /** The backing buffer, indexed absolutely by reserved offsets. */
    ByteBuffer buffer() {
        if (buffer == null) throw new IllegalStateException("ByteBufferBuilder is closed");
        return buffer;
    }

    @Override
    public void close() {
        if (buffer != null) MemoryUtil.memFree(buffer);
        buffer = null;
    }
}

// Stand-in for Blaze3D's GpuBuffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8, USAGE_VERTEX = 32, USAGE_INDEX = 64, USAGE_UNIFORM = 128;
    private final ByteBuffer data;
    private boolean closed;
    /**
     * Keeps its bytes in a Java heap buffer in this stub, whereas Blaze3D buffers live on the GPU.
     */
    protected GpuBuffer(long size) { data = ByteBuffer.allocate((int) size); }
    public long size() { return data.capacity(); }
    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(this, offset, length); }
    public GpuBufferSlice slice() { return slice(0, size()); }
    public ByteBuffer data() { return data.asReadOnlyBuffer().order(ByteOrder.nativeOrder()); }
    public void write(long offset, ByteBuffer src) { data.put((int) offset, src, src.position(), src.remaining()); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override public void close() {}
    }
}

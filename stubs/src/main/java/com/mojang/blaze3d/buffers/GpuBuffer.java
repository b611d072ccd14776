// Stand-in for Blaze3D's GpuBuffer: a device buffer with usage flags, a size and a closed flag.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** A buffer on the graphics device. */
public abstract class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;

    private final int usage;
    private final long size;

    protected GpuBuffer(int usage, long size) {
        this.usage = usage;
        this.size = size;
    }

    public int usage() { return usage; }
    public long size() { return size; }

    /** A byte range of this buffer. */
    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size) {
            throw new IllegalArgumentException("Slice " + offset + "+" + length + " of " + size);
        }
        return new GpuBufferSlice(this, offset, length);
    }

    public GpuBufferSlice slice() {
        return slice(0, size);
    }

    public abstract boolean isClosed();

    @Override
    public abstract void close();

    /** Bytes of a buffer mapped into memory; closing unmaps them. */
    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override
        void close();
    }
}

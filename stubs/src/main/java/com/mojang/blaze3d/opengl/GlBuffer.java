// Stand-in for Blaze3D's GlBuffer: a buffer with a GL object name ("handle") whose bytes live on the heap.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

/** A GL-backed buffer; ArmaLib's GlBufferAccessor reads {@code handle}. */
public class GlBuffer extends GpuBuffer {
    private static final AtomicInteger NAMES = new AtomicInteger();

    protected final int handle = NAMES.incrementAndGet();
    public final String label;
    private final ByteBuffer data;
    private boolean closed;

    public GlBuffer(String label, int usage, long size) {
        super(usage, size);
        this.label = label;
        this.data = ByteBuffer.allocate(Math.toIntExact(size));
    }

    /** Its bytes, native order; kept after close so a recorded draw can still be read. */
    public ByteBuffer data() {
        return data.asReadOnlyBuffer().order(ByteOrder.nativeOrder());
    }

    /** Copies {@code src}'s remaining bytes in at {@code offset}. */
    public void write(long offset, ByteBuffer src) {
        if (closed) throw new IllegalStateException("Buffer is closed: " + label);
        data.put(Math.toIntExact(offset), src, src.position(), src.remaining());
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GlBuffer[" + handle + " " + label + "]";
    }
}

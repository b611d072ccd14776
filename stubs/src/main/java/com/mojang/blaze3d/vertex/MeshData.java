// Stand-in for Blaze3D's MeshData: built vertices (off-heap), optional indices and how to draw them.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** A finished mesh; {@link #close} frees its off-heap vertices. */
public class MeshData implements AutoCloseable {
    private ByteBuffer vertices;
    private final DrawState drawState;

    public MeshData(ByteBuffer vertices, DrawState drawState) {
        this.vertices = vertices;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        if (vertices == null) throw new IllegalStateException("MeshData is closed");
        return vertices;
    }

    /** Own indices: none, the mode's sequential indices apply. */
    public ByteBuffer indexBuffer() {
        return null;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
        if (vertices != null) MemoryUtil.memFree(vertices);
        vertices = null;
    }

    /** Format, counts, mode and index type of a mesh. */
    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode,
            VertexFormat.IndexType indexType) {
    }
}

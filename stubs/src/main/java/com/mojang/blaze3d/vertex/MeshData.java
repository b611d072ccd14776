// Stand-in for Blaze3D's MeshData.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class MeshData implements AutoCloseable {
    private ByteBuffer vertices;
    private final DrawState drawState;
    public MeshData(ByteBuffer vertices, DrawState drawState) { this.vertices = vertices; this.drawState = drawState; }
    public ByteBuffer vertexBuffer() { return vertices; }
    /**
     * Always null in this stub; Blaze3D's gives an index buffer once the quads are sorted.
     */
    public ByteBuffer indexBuffer() { return null; }
    public DrawState drawState() { return drawState; }
    @Override public void close() { if (vertices != null) MemoryUtil.memFree(vertices); vertices = null; }
    public record DrawState(int vertexCount, int indexCount, VertexFormat.Mode mode, VertexFormat.IndexType indexType) {}
}

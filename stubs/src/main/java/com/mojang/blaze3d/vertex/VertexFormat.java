// Stand-in for Blaze3D's VertexFormat: elements back to back with their offsets, plus Mode and IndexType.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The layout of one vertex. */
public final class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int[] offsets;
    private final int vertexSize;

    private VertexFormat(List<VertexFormatElement> elements) {
        this.elements = elements;
        this.offsets = new int[elements.size()];
        int offset = 0;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = offset;
            offset += elements.get(i).byteSize();
        }
        this.vertexSize = offset;
    }

    public static VertexFormat of(VertexFormatElement... elements) {
        return new VertexFormat(List.of(elements));
    }

    public List<VertexFormatElement> getElements() { return elements; }
    public int getVertexSize() { return vertexSize; }

    /** Byte offset of {@code element} in a vertex, or -1 when absent. */
    public int getOffset(VertexFormatElement element) {
        int i = elements.indexOf(element);
        return i < 0 ? -1 : offsets[i];
    }

    /** How vertices form primitives. */
    public enum Mode {
        LINES,
        TRIANGLES,
        QUADS;

        /** Indices drawing {@code vertices} vertices (a quad is two triangles). */
        public int indexCount(int vertices) {
            return this == QUADS ? vertices / 4 * 6 : vertices;
        }
    }

    /** Width of an index. */
    public enum IndexType {
        SHORT(2),
        INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }

        /** The narrowest type indexing {@code vertices} vertices. */
        public static IndexType least(int vertices) {
            return vertices <= 0xFFFF ? SHORT : INT;
        }
    }
}

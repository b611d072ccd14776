// Stand-in for Blaze3D's VertexFormat.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public final class VertexFormat {
    private final int[] offsets = new int[VertexFormatElement.values().length];
    private int vertexSize;
    VertexFormat(VertexFormatElement... elements) {
        Arrays.fill(offsets, -1);
        for (var element : elements) { offsets[element.ordinal()] = vertexSize; vertexSize += element.byteSize; }
    }
    public int getVertexSize() { return vertexSize; }
    public int getOffset(VertexFormatElement element) { return offsets[element.ordinal()]; }
    public enum Mode { QUADS }
    public enum IndexType { INT }
}

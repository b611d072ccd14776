// Stand-in for Blaze3D's VertexFormatElement.
package com.mojang.blaze3d.vertex;

public enum VertexFormatElement {
    /**
     * NORMAL is 4 bytes here; Blaze3D's is 3, and formats add a padding byte.
     */
    POSITION(12), COLOR(4), UV0(8), UV1(4), UV2(4), NORMAL(4);
    final int byteSize;
    VertexFormatElement(int byteSize) { this.byteSize = byteSize; }
}

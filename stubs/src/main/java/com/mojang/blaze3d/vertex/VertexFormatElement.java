// Stand-in for Blaze3D's VertexFormatElement: one vertex attribute and its byte size.
package com.mojang.blaze3d.vertex;

/** A vertex attribute. */
public record VertexFormatElement(String name, int byteSize) {
    /** Three floats. */
    public static final VertexFormatElement POSITION = new VertexFormatElement("Position", 12);
    /** RGBA bytes. */
    public static final VertexFormatElement COLOR = new VertexFormatElement("Color", 4);
    /** Texture u, v floats. */
    public static final VertexFormatElement UV0 = new VertexFormatElement("UV0", 8);
    /** Overlay u, v shorts. */
    public static final VertexFormatElement UV1 = new VertexFormatElement("UV1", 4);
    /** Block and sky light shorts. */
    public static final VertexFormatElement UV2 = new VertexFormatElement("UV2", 4);
    /** Three signed bytes and a pad byte. */
    public static final VertexFormatElement NORMAL = new VertexFormatElement("Normal", 4);
}

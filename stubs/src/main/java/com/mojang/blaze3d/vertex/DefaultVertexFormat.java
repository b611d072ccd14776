// Stand-in for Blaze3D's DefaultVertexFormat: the vertex formats the pipelines use.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormatElement.COLOR;
import static com.mojang.blaze3d.vertex.VertexFormatElement.NORMAL;
import static com.mojang.blaze3d.vertex.VertexFormatElement.POSITION;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV0;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV1;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV2;

/** The common vertex formats. */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = VertexFormat.of(POSITION, UV0);
    public static final VertexFormat POSITION_TEX_COLOR = VertexFormat.of(POSITION, UV0, COLOR);
    public static final VertexFormat POSITION_COLOR_LIGHTMAP = VertexFormat.of(POSITION, COLOR, UV2);
    public static final VertexFormat BLOCK = VertexFormat.of(POSITION, COLOR, UV0, UV2, NORMAL);
    public static final VertexFormat ENTITY = VertexFormat.of(POSITION, COLOR, UV0, UV1, UV2, NORMAL);

    private DefaultVertexFormat() {
    }
}

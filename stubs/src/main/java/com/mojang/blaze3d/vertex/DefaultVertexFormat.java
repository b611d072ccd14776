// Stand-in for Blaze3D's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormatElement.COLOR;
import static com.mojang.blaze3d.vertex.VertexFormatElement.NORMAL;
import static com.mojang.blaze3d.vertex.VertexFormatElement.POSITION;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV0;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV1;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV2;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat(POSITION, UV0),
            POSITION_TEX_COLOR = new VertexFormat(POSITION, UV0, COLOR),
            POSITION_COLOR_LIGHTMAP = new VertexFormat(POSITION, COLOR, UV2),
            BLOCK = new VertexFormat(POSITION, COLOR, UV0, UV2, NORMAL),
            ENTITY = new VertexFormat(POSITION, COLOR, UV0, UV1, UV2, NORMAL);
}

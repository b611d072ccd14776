/*
 * Lets flat-coloured geometry be drawn in a render type that samples the block atlas. white()
 * wraps an emitter so that every UV it writes is replaced by the centre of the mod's white sprite.
 * The vertex colour is then the only source of colour.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** Flat-coloured geometry on the block atlas, drawn with its white sprite. */
public final class AtlasSprites {
    private AtlasSprites() {}

    public static final RenderType CUTOUT = SoundstageRenderTypes.cutoutNoCull(TextureAtlas.LOCATION_BLOCKS);

    public static GeometrySink.Emitter white(GeometrySink.Emitter body) {
        // The sprite is looked up each time the wrapped emitter runs, not once.
        return (pose, consumer) -> body.accept(pose, new White(consumer, whiteSprite()));
    }

    /** The block atlas's sprite of {@code textures/block/white.png}. */
    static TextureAtlasSprite whiteSprite() {
        return ((TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS))
                .getSprite(Identifier.fromNamespaceAndPath("soundstage", "block/white"));
    }

    private record White(VertexConsumer out, TextureAtlasSprite sprite) implements VertexConsumer {
        /**
         * Each override forwards to the wrapped consumer and returns the wrapper, so chained calls
         * stay on it and keep the UV override.
         */
        @Override
        public VertexConsumer addVertex(float x, float y, float z) { out.addVertex(x, y, z); return this; }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) { out.setColor(r, g, b, a); return this; }

        /**
         * Ignores the given coordinates and uses the sprite's centre texel, so Mesh's
         * position-derived UVs cannot reach neighbouring sprites on the atlas.
         */
        @Override
        public VertexConsumer setUv(float u, float v) { out.setUv(sprite.getU(0.5f), sprite.getV(0.5f)); return this; }

        @Override
        public VertexConsumer setUv1(int u, int v) { out.setUv1(u, v); return this; }

        @Override
        public VertexConsumer setUv2(int u, int v) { out.setUv2(u, v); return this; }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) { out.setNormal(x, y, z); return this; }

        @Override
        public VertexConsumer setLineWidth(float width) { out.setLineWidth(width); return this; }
    }
}

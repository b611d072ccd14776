// Stand-in for Minecraft's TextureAtlasSprite: one cell of its atlas's 16 by 16 grid.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0, v0;
    TextureAtlasSprite(float u0, float v0) { this.u0 = u0; this.v0 = v0; }
    public float getU(float u) { return u0 + u / 16; }
    public float getV(float v) { return v0 + v / 16; }
}

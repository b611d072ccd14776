// Stand-in for Minecraft's TextureAtlas: only the block atlas's id (the manager loads it like any texture).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture atlas. */
public abstract class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
}

// Stand-in for Minecraft's TextureAtlas: each sprite asked for gets the next grid cell.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas extends SimpleTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    public TextureAtlas(Identifier location) { super(location); }
    public TextureAtlasSprite getSprite(Identifier id) {
        // Unknown ids get a fresh cell here; Minecraft returns its missing sprite.
        return sprites.computeIfAbsent(id, i -> new TextureAtlasSprite(sprites.size() % 16 / 16f, sprites.size() / 16 / 16f));
    }
}

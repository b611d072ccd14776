// Stand-in for Minecraft's TextureManager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();
    public void register(Identifier id, AbstractTexture texture) { var old = byPath.put(id, texture); if (old != null && old != texture) old.close(); }
    /**
     * Makes the blocks atlas on demand; Minecraft registers atlases while loading resources.
     */
    public AbstractTexture getTexture(Identifier id) { return byPath.computeIfAbsent(id, i -> i.equals(TextureAtlas.LOCATION_BLOCKS) ? new TextureAtlas(i) : new SimpleTexture(i)); }
    public void release(Identifier id) { var texture = byPath.remove(id); if (texture != null) texture.close(); }
}

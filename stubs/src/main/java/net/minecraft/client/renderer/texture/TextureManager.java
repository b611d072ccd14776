// Stand-in for Minecraft's TextureManager: textures by id, registered or loaded from assets/ on first use.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Holds the client's textures by id. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    /** Registers {@code texture} under {@code id}, closing any other texture it replaces. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** The texture registered for {@code id}, else its PNG read once. */
    public AbstractTexture getTexture(Identifier id) {
        return byPath.computeIfAbsent(id, SimpleTexture::new);
    }

    /** Removes and closes the texture for {@code id}. */
    public void release(Identifier id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }
}

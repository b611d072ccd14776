// Stand-in for Minecraft's FontDescription.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));
    record Resource(Identifier id) implements FontDescription {}
}

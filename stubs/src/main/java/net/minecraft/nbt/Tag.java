// Stand-in for Minecraft's Tag: a value of the NBT tree.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}

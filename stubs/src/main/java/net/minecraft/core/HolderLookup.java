// Stand-in for Minecraft's HolderLookup: lookups of registry entries, passed to saving and loading.
package net.minecraft.core;

public interface HolderLookup<T> {

    interface Provider {
    }
}

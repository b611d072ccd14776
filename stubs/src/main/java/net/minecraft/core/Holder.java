// Stand-in for Minecraft's Holder: a registry entry, which knows the tags it is in.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    record Reference<T>(Registry<T> registry, T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return registry.getTagOrEmpty(tag).contains(value);
        }
    }
}

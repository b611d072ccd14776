// Stand-in for Minecraft's TagValueOutput.
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();
    /**
     * Reporter and lookup are ignored here; Minecraft encodes with registry-aware ops built from
     * the lookup.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) { return new TagValueOutput(); }
    public CompoundTag buildResult() { return tag; }
    @Override public <T> void store(String key, Codec<T> codec, T value) { tag.putJson(key, codec.encodeJson(value)); }
    @Override public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        JsonArray array = new JsonArray();
        tag.putJson(key, array);
        return value -> array.add(codec.encodeJson(value));
    }
    @Override public void discard(String key) { tag.remove(key); }
}

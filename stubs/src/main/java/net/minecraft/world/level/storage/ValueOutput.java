// Stand-in for Minecraft's ValueOutput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);
    default void putBoolean(String key, boolean value) { store(key, Codec.BOOL, value); }
    default void putInt(String key, int value) { store(key, Codec.INT, value); }
    default void putLong(String key, long value) { store(key, Codec.LONG, value); }
    default void putFloat(String key, float value) { store(key, Codec.FLOAT, value); }
    default void putString(String key, String value) { store(key, Codec.STRING, value); }
    <T> TypedOutputList<T> list(String key, Codec<T> codec);
    void discard(String key);
    interface TypedOutputList<T> { void add(T value); }
}

// Stand-in for Minecraft's ValueInput.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);
    <T> Iterable<T> listOrEmpty(String key, Codec<T> codec);
    default boolean getBooleanOr(String key, boolean fallback) { return read(key, Codec.BOOL).orElse(fallback); }
    default int getIntOr(String key, int fallback) { return read(key, Codec.INT).orElse(fallback); }
    default Optional<Long> getLong(String key) { return read(key, Codec.LONG); }
    default long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
    default float getFloatOr(String key, float fallback) { return read(key, Codec.FLOAT).orElse(fallback); }
    default Optional<String> getString(String key) { return read(key, Codec.STRING); }
    default String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
}

// Stand-in for Minecraft's TagValueInput: a ValueInput reading from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }

    private <T> Optional<T> decode(String key, Codec<T> codec, JsonElement json) {
        DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
        result.error().ifPresent(e -> reporter.report("Failed to decode '" + json + "' from field '" + key + "': " + e.message()));
        return result.result();
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement json = tag.getJson(key);
        return json == null ? Optional.empty() : decode(key, codec, json);
    }

    @Override
    public <T> Iterable<T> listOrEmpty(String key, Codec<T> codec) {
        JsonElement json = tag.getJson(key);
        List<T> values = new ArrayList<>();
        if (json != null && json.isJsonArray()) json.getAsJsonArray().forEach(e -> decode(key, codec, e).ifPresent(values::add));
        return values;
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBoolean(key).orElse(fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getInt(key).orElse(fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLong(key).orElse(fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloat(key).orElse(fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getString(key).orElse(fallback);
    }
}

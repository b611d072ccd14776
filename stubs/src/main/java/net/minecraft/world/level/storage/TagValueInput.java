// Stand-in for Minecraft's TagValueInput.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public record TagValueInput(CompoundTag tag) implements ValueInput {
    /**
     * Reporter and lookup are ignored here; Minecraft decodes with registry-aware ops and reports
     * problems.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) { return new TagValueInput(tag); }
    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return Optional.ofNullable(tag.getJson(key)).map(codec::decodeJson); }
    @Override public <T> Iterable<T> listOrEmpty(String key, Codec<T> codec) {
        JsonElement json = tag.getJson(key);
        return json == null ? List.of() : json.getAsJsonArray().asList().stream().map(codec::decodeJson).toList();
    }
}

// Stand-in for Minecraft's CompoundTag: named values, kept as a Gson JSON object (codec-encoded values are stored as their JSON).
package net.minecraft.nbt;

import java.util.Optional;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jetbrains.annotations.Nullable;

public final class CompoundTag implements Tag {
    private final JsonObject data;

    public CompoundTag() {
        this(new JsonObject());
    }

    private CompoundTag(JsonObject data) {
        this.data = data;
    }

    public void putInt(String key, int value) {
        data.addProperty(key, value);
    }

    public void putLong(String key, long value) {
        data.addProperty(key, value);
    }

    public void putFloat(String key, float value) {
        data.addProperty(key, value);
    }

    public void putString(String key, String value) {
        data.addProperty(key, value);
    }

    public void putBoolean(String key, boolean value) {
        data.addProperty(key, value);
    }

    public void putJson(String key, JsonElement value) {
        data.add(key, value);
    }

    public @Nullable JsonElement getJson(String key) {
        return data.get(key);
    }

    private <T> Optional<T> number(String key, Function<Number, T> as) {
        JsonElement e = data.get(key);
        JsonPrimitive p = e != null && e.isJsonPrimitive() ? e.getAsJsonPrimitive() : null;
        if (p == null || p.isString()) return Optional.empty();
        return Optional.of(as.apply(p.isBoolean() ? (p.getAsBoolean() ? 1 : 0) : p.getAsNumber()));
    }

    public Optional<Integer> getInt(String key) {
        return number(key, Number::intValue);
    }

    public Optional<Long> getLong(String key) {
        return number(key, Number::longValue);
    }

    public Optional<Float> getFloat(String key) {
        return number(key, Number::floatValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        return number(key, n -> n.intValue() != 0);
    }

    public Optional<String> getString(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? Optional.of(e.getAsString()) : Optional.empty();
    }

    public boolean contains(String key) {
        return data.has(key);
    }

    public void remove(String key) {
        data.remove(key);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        return new CompoundTag(data.deepCopy());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}

// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class CompoundTag {
    /**
     * Holds JSON values, unlike Minecraft's tag, which stores typed NBT values.
     */
    private final JsonObject data;
    public CompoundTag() { this(new JsonObject()); }
    private CompoundTag(JsonObject data) { this.data = data; }
    public void putJson(String key, JsonElement value) { data.add(key, value); }
    public JsonElement getJson(String key) { return data.get(key); }
    public void remove(String key) { data.remove(key); }
    public boolean isEmpty() { return data.isEmpty(); }
    public CompoundTag copy() { return new CompoundTag(data.deepCopy()); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}

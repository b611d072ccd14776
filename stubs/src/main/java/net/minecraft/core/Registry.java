// Stand-in for Minecraft's Registry (unknown ids in tags are skipped).
package net.minecraft.core;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private static final Identifier AIR = Identifier.withDefaultNamespace("air");
    private final String name;
    private final Map<Identifier, T> byId = new ConcurrentHashMap<>();
    private final Map<T, Identifier> idOf = new ConcurrentHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new ConcurrentHashMap<>();
    public Registry(String name) { this.name = name; }
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        registry.idOf.put(value, id);
        registry.tags.clear();
        return value;
    }
    /**
     * Unknown values give minecraft:air here in every registry; Minecraft's non-defaulted
     * registries give null.
     */
    public Identifier getKey(T value) { return idOf.getOrDefault(value, AIR); }
    public T getValue(Identifier id) { return byId.getOrDefault(id, byId.get(AIR)); }
    public Set<T> getTagOrEmpty(TagKey<T> tag) {
        // Tags load lazily from data JSON and stay cached until the next register call.
        return tags.computeIfAbsent(tag, t -> {
            Set<T> out = new HashSet<>();
            JsonObject json = ResourceManager.json("data/" + t.location().getNamespace() + "/tags/" + name + "/" + t.location().getPath() + ".json");
            if (json != null) json.getAsJsonArray("values").forEach(e -> out.add(byId.get(Identifier.parse(e.getAsString()))));
            out.remove(null);
            return out;
        });
    }
}

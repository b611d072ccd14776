// Stand-in for Minecraft's Registry: ids to values and back (with air-style defaults), and tags read from data/<ns>/tags/<registry>/ on the classpath.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultId;
    private final Map<Identifier, T> byId = new ConcurrentHashMap<>();
    private final Map<T, Identifier> idOf = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<TagKey<T>, Set<T>> tags = new ConcurrentHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id + " in " + registry);
        registry.idOf.put(value, id);
        registry.tags.clear();
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public @Nullable Identifier getKey(T value) {
        Identifier id = idOf.get(value);
        return id != null ? id : defaultId;
    }

    public @Nullable T getValue(@Nullable Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        return new Holder.Reference<>(this, value);
    }

    public Set<T> getTagOrEmpty(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> Collections.unmodifiableSet(loadTag(t.location(), new HashSet<>())));
    }

    private Set<T> loadTag(Identifier id, Set<Identifier> visiting) {
        if (!visiting.add(id)) throw new IllegalStateException("Tag cycle at #" + id);
        Set<T> out = Collections.newSetFromMap(new IdentityHashMap<>());
        List<String> missing = new ArrayList<>();
        String file = "data/" + id.getNamespace() + "/tags/" + key.identifier().getPath() + "/" + id.getPath() + ".json";
        try {
            for (URL url : Collections.list(Registry.class.getClassLoader().getResources(file))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                        String entry = o != null ? o.get("id").getAsString() : e.getAsString();
                        if (entry.startsWith("#")) out.addAll(loadTag(Identifier.parse(entry.substring(1)), visiting));
                        else if (byId.containsKey(Identifier.parse(entry))) out.add(byId.get(Identifier.parse(entry)));
                        else if (o == null || !o.has("required") || o.get("required").getAsBoolean()) missing.add(entry);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        visiting.remove(id);
        if (missing.isEmpty()) return out;
        LogUtils.getLogger().error("Couldn't load tag {} as it is missing following references: {}", id, missing);
        return Set.of();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}

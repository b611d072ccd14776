// Stand-in for Fabric Loader's FabricLoader: the mods whose fabric.mod.json is on the classpath, their entrypoints, the config folder.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;

/** The mod loader: reads every fabric.mod.json on the classpath once. */
public final class FabricLoader {

    /** System property naming the config folder; default {@code config} under the run folder. */
    public static final String CONFIG_DIR = "fabric.configDir";
    private static final Set<String> BUILT_IN = Set.of("minecraft", "java", "fabricloader");
    private static FabricLoader instance;

    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final Map<String, List<Object>> entrypoints = new LinkedHashMap<>();

    private FabricLoader(final ClassLoader loader) {
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    if (mods.putIfAbsent(id, json) != null) {
                        throw new IllegalStateException("Mod " + id + " found twice, again at " + url);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The loader of this game; the first call discovers the mods. */
    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader(FabricLoader.class.getClassLoader());
        }
        return instance;
    }

    /** The config folder, created when absent. */
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty(CONFIG_DIR, "config")).toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game folder: the run folder. */
    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    /** Whether a mod with that id is loaded (the game and the loader count as mods). */
    public boolean isModLoaded(final String id) {
        return mods.containsKey(id) || BUILT_IN.contains(id);
    }

    /** The stand-in host is always the client (with an integrated server). */
    public EnvType getEnvironmentType() {
        return EnvType.CLIENT;
    }

    /** The entrypoints under that key in mod order, each class created once. */
    public synchronized <T> List<T> getEntrypoints(final String key, final Class<T> type) {
        List<Object> made = entrypoints.get(key);
        if (made == null) {
            made = new ArrayList<>();
            for (JsonObject mod : mods.values()) {
                for (String name : strings(mod.getAsJsonObject("entrypoints"), key)) {
                    try {
                        made.add(Class.forName(name, true, FabricLoader.class.getClassLoader())
                                .getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create entrypoint " + name, e);
                    }
                }
            }
            entrypoints.put(key, made);
        }
        List<T> out = new ArrayList<>();
        for (Object o : made) {
            out.add(type.cast(o));
        }
        return out;
    }

    /** Stand-in only: the ids of the mods found, in classpath order. */
    public Set<String> modIds() {
        return Collections.unmodifiableSet(mods.keySet());
    }

    /** Stand-in only: the mixin config files the mods name, for the mixin agent. */
    public List<String> mixinConfigs() {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            out.addAll(strings(mod, "mixins"));
        }
        return out;
    }

    private static List<String> strings(final JsonObject json, final String key) {
        List<String> out = new ArrayList<>();
        if (json != null && json.has(key)) {
            for (JsonElement e : json.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }
}

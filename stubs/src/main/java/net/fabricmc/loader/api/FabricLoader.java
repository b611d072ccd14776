// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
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
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject();
                mods.put(json.get("id").getAsString(), json);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getGameDir() { return Path.of("").toAbsolutePath(); }
    public EnvType getEnvironmentType() { return EnvType.CLIENT; }

    /** The config folder, created when absent. */
    public Path getConfigDir() {
        try {
            return Files.createDirectories(Path.of(System.getProperty(CONFIG_DIR, "config")).toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the entrypoints under {@code key}, in mod order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            for (String name : strings(mod.getAsJsonObject("entrypoints"), key)) {
                try {
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** Stand-in only: the ids of the mods found, in classpath order. */
    public Set<String> modIds() { return mods.keySet(); }

    /** Stand-in only: the mixin config files the mods name, for the mixin agent. */
    public List<String> mixinConfigs() { return mods.values().stream().flatMap(mod -> strings(mod, "mixins").stream()).toList(); }

    private static List<String> strings(JsonObject json, String key) {
        return json == null || !json.has(key) ? List.of() : json.getAsJsonArray(key).asList().stream().map(JsonElement::getAsString).toList();
    }
}

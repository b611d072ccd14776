// Stand-in for Minecraft's Language.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();
    private Language() {
        for (String mod : FabricLoader.getInstance().modIds()) {
            // Only en_us files are loaded, once, whatever language is selected.
            JsonObject json = ResourceManager.json("assets/" + mod + "/lang/en_us.json");
            if (json != null) json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
        }
    }
    public static Language getInstance() { return INSTANCE; }
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}

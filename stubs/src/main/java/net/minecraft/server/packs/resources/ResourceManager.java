// Stand-in for Minecraft's ResourceManager.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface ResourceManager {
    ResourceManager CLASSPATH = new ResourceManager() {};
    /**
     * Minecraft's ResourceManager has no such method: this reads a classpath JSON object, or gives
     * null when the file is absent.
     */
    static JsonObject json(String path) {
        try (InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}

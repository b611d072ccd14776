package dev.calbevel.armalib.config;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ArmaConfigTest {
    enum Size { SMALL, LARGE }

    static final class Spec extends ArmaConfig.Spec {
        final ArmaConfig.Option<Boolean> toast = define("toast", true);
        final ArmaConfig.Option<Double> gain = define("gain", 1.0, 0.0, 4.0);
        final ArmaConfig.Option<Size> size = define("size", Size.SMALL);

        Spec(boolean client) {
            super("test", client);
        }
    }

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        System.setProperty(FabricLoader.CONFIG_DIR, dir.toString());
        Host.start();
    }

    @Test
    void aMissingFileIsWrittenWithTheDefaults() throws Exception {
        Files.deleteIfExists(dir.resolve("test.json"));
        Spec spec = ArmaConfig.register(new Spec(true));
        JsonObject json = JsonParser.parseString(Files.readString(dir.resolve("test.json"))).getAsJsonObject();
        assertEquals("SMALL", json.get("size").getAsString());
        assertEquals(1.0, json.get("gain").getAsDouble());
        assertEquals(true, spec.toast.get());
    }

    @Test
    void theFileIsReadAndABrokenOneLeavesTheDefaults() throws Exception {
        Files.writeString(dir.resolve("test.json"), "{\"toast\": false, \"gain\": 9, \"size\": \"large\"}");
        Spec spec = ArmaConfig.register(new Spec(false));
        assertFalse(spec.toast.get());
        assertEquals(4.0, spec.gain.get());
        assertEquals(Size.LARGE, spec.size.get());

        Files.writeString(dir.resolve("test.json"), "{\"toast\": fal");
        Spec broken = ArmaConfig.register(new Spec(false));
        assertEquals(true, broken.toast.get());
        assertEquals("{\"toast\": fal", Files.readString(dir.resolve("test.json")));
    }
}

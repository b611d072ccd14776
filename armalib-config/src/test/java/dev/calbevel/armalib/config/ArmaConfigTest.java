/*
 * Runs a spec through ArmaConfig in a temporary config directory. The first register writes a file
 * of defaults. A later register reads an edited file, clamping an out-of-range number and matching
 * an enum name regardless of case. A malformed file leaves the defaults in memory and the file as
 * it was.
 */
package dev.calbevel.armalib.config;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ArmaConfigTest {
    enum Size { SMALL, LARGE }

    static final class Spec extends ArmaConfig.Spec {
        final ArmaConfig.Option<Boolean> toast = define("toast", true);
        final ArmaConfig.Option<Double> gain = define("gain", 1.0, 0.0, 4.0);
        final ArmaConfig.Option<Size> size = define("size", Size.SMALL);

        Spec(boolean client) { super("test", client); }
    }

    @Test
    void optionsLoadFromFileWithDefaultsWhenMissingOrBroken(@TempDir Path dir) throws Exception {
        // The config directory property is set before Host.start, so test.json resolves inside the
        // temporary directory.
        System.setProperty(FabricLoader.CONFIG_DIR, dir.toString());
        Host.start();
        Path file = dir.resolve("test.json");
        ArmaConfig.register(new Spec(true));
        assertEquals("{\"toast\":true,\"gain\":1.0,\"size\":\"SMALL\"}", Files.readString(file).replaceAll("\\s", ""));
        // gain 9 exceeds the max of 4.0 and is clamped to 4.0, while "large" matches LARGE because
        // enum names compare ignoring case.
        Files.writeString(file, "{\"toast\":false,\"gain\":9,\"size\":\"large\"}");
        Spec spec = ArmaConfig.register(new Spec(false));
        assertEquals(false, spec.toast.get());
        assertEquals(4.0, spec.gain.get());
        assertEquals(Size.LARGE, spec.size.get());
        // This truncated document fails to parse, so load returns before writing anything and the
        // new spec keeps its default toast of true.
        Files.writeString(file, "{\"toast\": fal");
        assertEquals(true, ArmaConfig.register(new Spec(false)).toast.get());
        assertEquals("{\"toast\": fal", Files.readString(file));
    }
}

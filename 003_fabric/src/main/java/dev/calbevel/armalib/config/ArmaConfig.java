package dev.calbevel.armalib.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON config files in the config directory. A {@link Spec} declares one file's options; it loads
 * once its side has started ({@link #init()}, {@link #initClient()}), and a missing file is
 * written with the defaults.
 */
public final class ArmaConfig {
    private static final Logger LOG = LoggerFactory.getLogger("armalib_config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Spec> WAITING = new ArrayList<>();
    private static boolean commonStarted;
    private static boolean clientStarted;

    private ArmaConfig() {
    }

    /** Starts the configs both sides share, loading those registered so far. */
    public static synchronized void init() {
        commonStarted = true;
        loadStarted();
    }

    /** Starts the client's configs, loading those registered so far. */
    public static synchronized void initClient() {
        clientStarted = true;
        loadStarted();
    }

    /** Registers a spec: it loads now if its side has started, otherwise when the side starts. */
    public static synchronized <S extends Spec> S register(S spec) {
        WAITING.add(spec);
        loadStarted();
        return spec;
    }

    private static void loadStarted() {
        WAITING.removeIf(spec -> {
            if (spec.client ? !clientStarted : !commonStarted) return false;
            load(spec);
            return true;
        });
    }

    /** Reads a spec's file; a missing file is written with defaults, a broken one leaves them. */
    private static void load(Spec spec) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(spec.name + ".json");
        JsonObject json = null;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement read = JsonParser.parseReader(reader);
                if (read.isJsonObject()) json = read.getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                LOG.warn("Config {} cannot be read, using defaults: {}", path, e.toString());
            }
            if (json == null) {
                LOG.warn("Config {} is not a JSON object, using defaults", path);
                return;
            }
        }
        boolean complete = json != null;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Option<?>> entry : spec.options.entrySet()) {
            JsonElement value = json == null ? null : json.get(entry.getKey());
            if (!entry.getValue().read(value)) {
                if (value != null) LOG.warn("Config {}: bad value for {}, using the default", path, entry.getKey());
                complete = false;
            }
            out.add(entry.getKey(), entry.getValue().write());
        }
        if (complete) return;
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(out, writer);
            }
        } catch (IOException e) {
            LOG.warn("Config {} cannot be written: {}", path, e.toString());
        }
    }

    /** The options of one config file, declared with {@code define} in field initialisers. */
    public abstract static class Spec {
        private final String name;
        private final boolean client;
        private final Map<String, Option<?>> options = new LinkedHashMap<>();

        /** A spec for {@code <name>.json}, loaded on the client only or on both sides. */
        protected Spec(String name, boolean client) {
            this.name = name;
            this.client = client;
        }

        protected final Option<Boolean> define(String key, boolean value) {
            return add(key, new Option<>(value, e -> isPrimitive(e) && e.getAsJsonPrimitive().isBoolean()
                    ? e.getAsBoolean() : null, JsonPrimitive::new));
        }

        /** A number option, clamped to {@code min..max}. */
        protected final Option<Double> define(String key, double value, double min, double max) {
            return add(key, new Option<>(value, e -> isPrimitive(e) && e.getAsJsonPrimitive().isNumber()
                    ? Math.max(min, Math.min(max, e.getAsDouble())) : null, JsonPrimitive::new));
        }

        protected final Option<String> define(String key, String value) {
            return add(key, new Option<>(value, e -> isPrimitive(e) && e.getAsJsonPrimitive().isString()
                    ? e.getAsString() : null, JsonPrimitive::new));
        }

        /** An enum option, stored by constant name. */
        protected final <E extends Enum<E>> Option<E> define(String key, E value) {
            return add(key, new Option<>(value, e -> {
                if (!isPrimitive(e) || !e.getAsJsonPrimitive().isString()) return null;
                for (E constant : value.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equals(e.getAsString().toUpperCase(Locale.ROOT))) return constant;
                }
                return null;
            }, constant -> new JsonPrimitive(constant.name())));
        }

        private <T> Option<T> add(String key, Option<T> option) {
            options.put(key, option);
            return option;
        }

        private static boolean isPrimitive(JsonElement e) {
            return e != null && e.isJsonPrimitive();
        }
    }

    /** One option: its default until its file is read, then the file's value. */
    public static final class Option<T> {
        private final Function<JsonElement, T> parse;
        private final Function<T, JsonElement> format;
        private volatile T value;

        private Option(T value, Function<JsonElement, T> parse, Function<T, JsonElement> format) {
            this.value = value;
            this.parse = parse;
            this.format = format;
        }

        public T get() {
            return value;
        }

        private boolean read(JsonElement json) {
            T parsed = parse.apply(json);
            if (parsed == null) return false;
            value = parsed;
            return true;
        }

        private JsonElement write() {
            return format.apply(value);
        }
    }
}

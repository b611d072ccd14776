package dev.calbevel.armalib.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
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

/** JSON config files in the config directory, loaded once their side starts; a missing file is written with defaults. */
public final class ArmaConfig {
    private static final Logger LOG = LoggerFactory.getLogger("armalib_config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Specs registered before their side has started, held until init or initClient runs.
     */
    private static final List<Spec> WAITING = new ArrayList<>();
    private static boolean commonStarted;
    private static boolean clientStarted;

    private ArmaConfig() {}

    /** Starts the configs both sides share. */
    public static synchronized void init() {
        commonStarted = true;
        // Registering null adds nothing but loads every spec that was waiting for this side.
        register(null);
    }

    /** Starts the client's configs. */
    public static synchronized void initClient() {
        clientStarted = true;
        register(null);
    }

    /** Registers a spec (null for none), then loads every spec whose side has started. */
    public static synchronized <S extends Spec> S register(S spec) {
        if (spec != null) WAITING.add(spec);
        WAITING.removeIf(s -> {
            // Client specs wait for initClient and all others wait for init; a loaded spec leaves
            // the list, so it is loaded only once.
            if (s.client ? !clientStarted : !commonStarted) return false;
            load(s);
            return true;
        });
        return spec;
    }

    /** Reads a spec's file; a missing file is written with defaults, a broken one leaves them. */
    private static void load(Spec spec) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(spec.name + ".json");
        JsonObject json = null;
        try {
            // A file that is not a JSON object throws here and is handled like unreadable text.
            if (Files.exists(path)) json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOG.warn("Config {} cannot be read, using defaults: {}", path, e.toString());
            // Returning before the write keeps the defaults and leaves a broken file exactly as it
            // was.
            return;
        }
        // A missing file counts as incomplete, so it is written out with defaults.
        boolean complete = json != null;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Option<?>> entry : spec.options.entrySet()) {
            // Any absent or unfit key rewrites the file; a clamped number still counts as fit, so
            // clamping alone does not rewrite.
            complete &= entry.getValue().read(json == null ? null : json.get(entry.getKey()));
            // The written value is the one in effect: the file's value where it fitted, the
            // default otherwise, in define order.
            out.add(entry.getKey(), GSON.toJsonTree(entry.getValue().value));
        }
        try {
            if (!complete) Files.writeString(path, GSON.toJson(out));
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
            return add(key, new Option<>(value, e -> e.isBoolean() ? e.getAsBoolean() : null));
        }

        /** A number option, clamped to {@code min..max}. */
        protected final Option<Double> define(String key, double value, double min, double max) {
            // A value out of range is clamped, not refused; for example, 9 with a range of 0 to 4
            // becomes 4.0.
            return add(key, new Option<>(value, e -> e.isNumber() ? Math.max(min, Math.min(max, e.getAsDouble())) : null));
        }

        protected final Option<String> define(String key, String value) {
            return add(key, new Option<>(value, e -> e.isString() ? e.getAsString() : null));
        }

        /** An enum option, stored by constant name. */
        protected final <E extends Enum<E>> Option<E> define(String key, E value) {
            // Constant names match case-insensitively, so "large" reads as LARGE.
            return add(key, new Option<>(value, e -> Arrays.stream(value.getDeclaringClass().getEnumConstants())
                    .filter(c -> c.name().equalsIgnoreCase(e.getAsString())).findFirst().orElse(null)));
        }

        private <T> Option<T> add(String key, Option<T> option) {
            options.put(key, option);
            return option;
        }
    }

    /** One option: its default until its file is read, then the file's value. */
    public static final class Option<T> {
        private final Function<JsonPrimitive, T> parse;
        /**
         * Volatile, so a value loaded on one thread is seen by get() on any other.
         */
        private volatile T value;

        private Option(T value, Function<JsonPrimitive, T> parse) {
            this.value = value;
            this.parse = parse;
        }

        public T get() {
            return value;
        }

        /** Takes the value from {@code json}; false when it is absent or unfit. */
        private boolean read(JsonElement json) {
            // JSON null, objects and arrays are not primitives, so they count as unfit and keep
            // the current value.
            T parsed = json instanceof JsonPrimitive primitive ? parse.apply(primitive) : null;
            if (parsed != null) value = parsed;
            return parsed != null;
        }
    }
}

/*
 * Wraps the game's ValueOutput and ValueInput so block entities save and load through one small
 * set of typed calls. Writer forwards each put to the output. Reader turns every read into either
 * a caller-given default or null when the key is absent. String lists are stored as a list under
 * the key, and UUIDs go through UUIDUtil.CODEC.
 */
package dev.calbevel.armalib.platform.block;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/** A version-stable view of a block entity's saved values; absent keys read as the default or null, never throw. */
public final class SaveView {
    private SaveView() {}

    public static Writer writer(ValueOutput output) { return new Writer(output); }

    public static Reader reader(ValueInput input) { return new Reader(input); }

    public static final class Writer {
        private final ValueOutput out;

        private Writer(ValueOutput out) { this.out = out; }

        public void putInt(String key, int value) { out.putInt(key, value); }
        public void putBoolean(String key, boolean value) { out.putBoolean(key, value); }
        public void putString(String key, String value) { out.putString(key, value); }
        public void putLong(String key, long value) { out.putLong(key, value); }
        public void putFloat(String key, float value) { out.putFloat(key, value); }
        /**
         * The receiver of the method reference is evaluated once, so out.list is opened a single
         * time and each string is appended to that same list.
         */
        public void putStringList(String key, List<String> values) { values.forEach(out.list(key, Codec.STRING)::add); }
        public void putUuid(String key, UUID value) { out.store(key, UUIDUtil.CODEC, value); }
    }

    public static final class Reader {
        private final ValueInput in;

        private Reader(ValueInput in) { this.in = in; }

        public int getInt(String key, int def) { return in.getIntOr(key, def); }
        public boolean getBoolean(String key, boolean def) { return in.getBooleanOr(key, def); }
        public String getString(String key, String def) { return in.getStringOr(key, def); }
        public long getLong(String key, long def) { return in.getLongOr(key, def); }
        public float getFloat(String key, float def) { return in.getFloatOr(key, def); }
        /**
         * An empty Optional from read becomes null, so callers test for null rather than catching
         * anything.
         */
        public @Nullable UUID getUuid(String key) { return in.read(key, UUIDUtil.CODEC).orElse(null); }
        public @Nullable Long getLongOrNull(String key) { return in.getLong(key).orElse(null); }
        public @Nullable String getStringOrNull(String key) { return in.getString(key).orElse(null); }

        /** The strings under {@code key}, empty when absent. */
        public List<String> getStringList(String key) {
            // A fresh ArrayList is returned, so the caller may change it without touching the
            // input.
            List<String> values = new ArrayList<>();
            in.listOrEmpty(key, Codec.STRING).forEach(values::add);
            return values;
        }
    }
}

// Stand-in for Minecraft's DataComponentMap.
package net.minecraft.core.component;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public interface DataComponentMap extends DataComponentGetter {
    Set<DataComponentType<?>> keySet();
    final class Builder implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> values = new IdentityHashMap<>();
        public <T> Builder set(DataComponentType<T> type, T value) { values.put(type, value); return this; }
        @Override public Set<DataComponentType<?>> keySet() { return values.keySet(); }
        @Override @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }
        /**
         * Returns this builder, so later set calls still change it; Minecraft builds a separate
         * map.
         */
        public DataComponentMap build() { return this; }
    }
}

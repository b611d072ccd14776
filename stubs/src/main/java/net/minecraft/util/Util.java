// Stand-in for Minecraft's Util: memoizing functions and the clock.
package net.minecraft.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Util {
    private Util() {}

    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> {
            R cached = cache.get(t);
            if (cached != null) return cached;
            R value = f.apply(t);
            R raced = cache.putIfAbsent(t, value);
            return raced != null ? raced : value;
        };
    }

}

package com.callaza.soundstage.core.video;

import java.util.function.Supplier;

/** A single-slot memo, recomputed when its key changes. */
public final class EpochCache<T> {
    /**
     * Without this flag, a first call with key 0 would match the default key and return the null
     * default.
     */
    private boolean filled;
    private long key;
    private T value;

    /** The value for {@code key}, computed when the key changed. */
    public synchronized T get(long key, Supplier<T> compute) {
        if (!filled || this.key != key) {
            // If compute throws, the old key and value stay.
            value = compute.get();
            this.key = key;
            filled = true;
        }
        return value;
    }
}

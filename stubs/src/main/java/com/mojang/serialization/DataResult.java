// Stand-in for DataFixerUpper's DataResult: a codec result, either a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class DataResult<R> {
    private final @Nullable R value;
    private final @Nullable Supplier<String> error;

    private DataResult(@Nullable R value, @Nullable Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return Optional.ofNullable(error == null ? value : null);
    }

    public Optional<Error> error() {
        return error == null ? Optional.empty() : Optional.of(new Error(error.get()));
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public record Error(String message) {}
}

// Stand-in for DataFixerUpper's MapCodec.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Encodes straight into JsonObject; DataFixerUpper's MapCodec goes through DynamicOps and
 * DataResult.
 */
public interface MapCodec<A> {
    void encodeInto(A value, JsonObject out);
    A decodeFrom(JsonObject in);
    static <A> MapCodec<A> of(BiConsumer<A, JsonObject> encoder, Function<JsonObject, A> decoder) {
        return new MapCodec<>() {
            @Override public void encodeInto(A value, JsonObject out) { encoder.accept(value, out); }
            @Override public A decodeFrom(JsonObject in) { return decoder.apply(in); }
        };
    }
    static <A> MapCodec<A> unit(A value) { return of((a, out) -> {}, in -> value); }
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }
    default Codec<A> codec() {
        return Codec.of(a -> {
            JsonObject out = new JsonObject();
            encodeInto(a, out);
            return out;
        }, j -> decodeFrom(j.getAsJsonObject()));
    }
}

// Stand-in for DataFixerUpper's Codec.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    /**
     * Encodes straight to a JsonElement here; DataFixerUpper codecs work through DynamicOps and
     * return DataResult instead of throwing.
     */
    JsonElement encodeJson(A value);
    A decodeJson(JsonElement json);
    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override public JsonElement encodeJson(A value) { return encoder.apply(value); }
            @Override public A decodeJson(JsonElement json) { return decoder.apply(json); }
        };
    }
    default MapCodec<A> fieldOf(String name) { return MapCodec.of((a, out) -> out.add(name, encodeJson(a)), in -> decodeJson(in.get(name))); }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeJson(from.apply(s)), j -> to.apply(decodeJson(j)));
    }
}

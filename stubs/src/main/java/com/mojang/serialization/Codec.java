// Stand-in for DataFixerUpper's Codec: encodes values to and decodes them from a Gson JSON tree.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, j -> primitive(j, "string", j.getAsJsonPrimitive().isString()).getAsString());
    Codec<Integer> INT = of(JsonPrimitive::new, j -> number(j).intValue());
    Codec<Long> LONG = of(JsonPrimitive::new, j -> number(j).longValue());
    Codec<Float> FLOAT = of(JsonPrimitive::new, j -> number(j).floatValue());
    Codec<Double> DOUBLE = of(JsonPrimitive::new, j -> number(j).doubleValue());
    Codec<Boolean> BOOL = of(JsonPrimitive::new, j -> primitive(j, "boolean", j.getAsJsonPrimitive().isBoolean()).getAsBoolean());

    JsonElement encodeJson(A value);

    A decodeJson(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeJson(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    private static JsonElement primitive(JsonElement j, String what, boolean ok) {
        if (!ok) throw new IllegalStateException("Not a " + what + ": " + j);
        return j;
    }

    private static Number number(JsonElement j) {
        return primitive(j, "number", j.isJsonPrimitive() && j.getAsJsonPrimitive().isNumber()).getAsNumber();
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        try {
            return DataResult.success(ops.fromJson(encodeJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodeJson(ops.toJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((a, out) -> out.add(name, encodeJson(a)), in -> {
            if (!in.has(name)) throw new IllegalStateException("No key " + name + " in " + in);
            return decodeJson(in.get(name));
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeJson(from.apply(s)), j -> to.apply(decodeJson(j)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeJson(from.apply(s)), j -> to.apply(decodeJson(j)).getOrThrow());
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            list.forEach(a -> array.add(encodeJson(a)));
            return array;
        }, j -> {
            List<A> out = new ArrayList<>();
            j.getAsJsonArray().forEach(e -> out.add(decodeJson(e)));
            return List.copyOf(out);
        });
    }
}

// Stand-in for DataFixerUpper's RecordCodecBuilder.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

@SuppressWarnings("unchecked")
public record RecordCodecBuilder<O, F>(Function<O, F> getter, MapCodec<F> field) {
    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) { return builder.apply(new Instance<>()).codec(); }
    private void encode(O o, JsonObject out) { field.encodeInto(getter.apply(o), out); }
    private static <O> MapCodec<O> fields(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> build) {
        // A missing field reaches the decoder as null here instead of giving an error result.
        return MapCodec.of((o, out) -> fields.forEach(f -> f.encode(o, out)), in -> build.apply(fields.stream().map(f -> f.field.decodeFrom(in)).toArray()));
    }
    /**
     * Only two- and six-field groups exist here; DataFixerUpper's Instance groups up to sixteen.
     */
    public record Instance<O>() {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) { return new P2<>(List.of(f1, f2)); }
        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }
    }
    public record P2<O, F1, F2>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> i, BiFunction<F1, F2, O> f) { return RecordCodecBuilder.fields(fields, v -> f.apply((F1) v[0], (F2) v[1])); }
    }
    public record P6<O, F1, F2, F3, F4, F5, F6>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> i, Function6<F1, F2, F3, F4, F5, F6, O> f) {
            return RecordCodecBuilder.fields(fields, v -> f.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5]));
        }
    }
}

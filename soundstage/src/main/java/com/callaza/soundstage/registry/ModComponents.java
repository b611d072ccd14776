/*
 * Registers two item data component types, one for a speaker's finish and one for its settings,
 * each saved to disk with its codec and sent to clients with its stream codec. Both registrations
 * run in the static field initializers when the class first loads.
 */
package com.callaza.soundstage.registry;

import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.block.speaker.SpeakerSettings;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** The data components a speaker's item carries. */
public final class ModComponents {
    public static final Supplier<DataComponentType<SpeakerFinish>> SPEAKER_FINISH =
            component("speaker_finish", SpeakerFinish.CODEC, SpeakerFinish.STREAM_CODEC);
    public static final Supplier<DataComponentType<SpeakerSettings>> SPEAKER_SETTINGS =
            component("speaker_settings", SpeakerSettings.CODEC, SpeakerSettings.STREAM_CODEC);

    private ModComponents() {}

    /**
     * Has no body, yet calling it forces class initialization, which runs both field
     * registrations.
     */
    public static void register() {}

    private static <T> Supplier<DataComponentType<T>> component(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        DataComponentType<T> type = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ModBlocks.id(name),
                DataComponentType.<T>builder().persistent(codec).networkSynchronized(streamCodec).build());
        // The type is registered before this point, so the supplier only hands back that same
        // instance.
        return () -> type;
    }
}

/*
 * Bundles a speaker's channel mode, pitch, yaw offset, range, delay in milliseconds and volume
 * percent into one immutable value. It carries two codecs: a Codec for saved data and a
 * StreamCodec for network buffers.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.core.ChannelMode;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A speaker's tuning, carried on its item when it is broken. */
public record SpeakerSettings(ChannelMode channelMode, float pitch, float yawOffset, int range, int delayMs, int volumePercent) {
    /**
     * The channel mode is stored by enum name and read back with ChannelMode.valueOf, so a renamed
     * or unknown name throws on decode. Every field is required, with no defaults.
     */
    public static final Codec<SpeakerSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(ChannelMode::valueOf, ChannelMode::name).fieldOf("channel_mode").forGetter(SpeakerSettings::channelMode),
            Codec.FLOAT.fieldOf("pitch").forGetter(SpeakerSettings::pitch),
            Codec.FLOAT.fieldOf("yaw_offset").forGetter(SpeakerSettings::yawOffset),
            Codec.INT.fieldOf("range").forGetter(SpeakerSettings::range),
            Codec.INT.fieldOf("delay_ms").forGetter(SpeakerSettings::delayMs),
            Codec.INT.fieldOf("volume_percent").forGetter(SpeakerSettings::volumePercent)
    ).apply(i, SpeakerSettings::new));

    /**
     * The order of the pairs is the wire order and must match on both ends. The ints use VAR_INT,
     * so small values take fewer bytes.
     */
    public static final StreamCodec<ByteBuf, SpeakerSettings> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.map(ChannelMode::valueOf, ChannelMode::name), SpeakerSettings::channelMode,
            ByteBufCodecs.FLOAT, SpeakerSettings::pitch, ByteBufCodecs.FLOAT, SpeakerSettings::yawOffset,
            ByteBufCodecs.VAR_INT, SpeakerSettings::range, ByteBufCodecs.VAR_INT, SpeakerSettings::delayMs,
            ByteBufCodecs.VAR_INT, SpeakerSettings::volumePercent, SpeakerSettings::new);
}

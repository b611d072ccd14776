/*
 * Client request setting the start delay of the speaker at pos. The delay is sent as a
 * variable-length int, so small delays take few bytes, while a negative value takes the full five.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player sets a speaker's start delay in milliseconds. */
@RequiredArgsConstructor
public final class SpeakerDelayC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerDelayC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_delay"));
    /**
     * Decoded values go to the Lombok constructor in field order, pos and then delayMs.
     */
    public static final StreamCodec<ByteBuf, SpeakerDelayC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos, ByteBufCodecs.VAR_INT, p -> p.delayMs, SpeakerDelayC2SPacket::new);

    public final BlockPos pos;
    public final int delayMs;

    @Override
    public Type<SpeakerDelayC2SPacket> type() { return TYPE; }
}

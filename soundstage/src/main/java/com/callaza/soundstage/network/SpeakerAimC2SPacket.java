/*
 * Client request aiming the speaker at pos, carrying pitch and yaw as floats. The codec passes
 * them to the Lombok constructor in the order pos, pitch, yaw.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player aims a speaker: pitch and yaw offset in degrees. */
@RequiredArgsConstructor
public final class SpeakerAimC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerAimC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_aim"));
    /**
     * Each FLOAT takes a fixed four bytes. Pitch comes before yaw both here and in the field
     * declaration, and the constructor's parameter order depends on that.
     */
    public static final StreamCodec<ByteBuf, SpeakerAimC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos, ByteBufCodecs.FLOAT, p -> p.pitch, ByteBufCodecs.FLOAT, p -> p.yaw, SpeakerAimC2SPacket::new);

    public final BlockPos pos;
    public final float pitch, yaw;

    @Override
    public Type<SpeakerAimC2SPacket> type() { return TYPE; }
}

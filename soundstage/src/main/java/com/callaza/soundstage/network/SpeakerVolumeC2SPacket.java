/*
 * Client request setting the volume of the speaker at pos; the value is a plain int, and the codec
 * enforces no range on it.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player sets a speaker's volume in percent. */
@RequiredArgsConstructor
public final class SpeakerVolumeC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerVolumeC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_volume"));
    /**
     * composite writes pos and then volumePercent as a variable-length int, and rebuilds the
     * packet through the Lombok constructor in field order.
     */
    public static final StreamCodec<ByteBuf, SpeakerVolumeC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos, ByteBufCodecs.VAR_INT, p -> p.volumePercent, SpeakerVolumeC2SPacket::new);

    public final BlockPos pos;
    public final int volumePercent;

    @Override
    public Type<SpeakerVolumeC2SPacket> type() { return TYPE; }
}

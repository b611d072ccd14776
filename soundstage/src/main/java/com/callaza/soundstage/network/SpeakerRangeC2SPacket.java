/*
 * Client request setting the range of the speaker at pos as a whole number of blocks. The codec
 * writes pos and then range, and rebuilds the packet through the Lombok constructor in field
 * order.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player sets a speaker's range in blocks. */
@RequiredArgsConstructor
public final class SpeakerRangeC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerRangeC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_range"));
    /**
     * VAR_INT keeps ranges below 128 to one byte; the codec puts no bound on the value.
     */
    public static final StreamCodec<ByteBuf, SpeakerRangeC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos, ByteBufCodecs.VAR_INT, p -> p.range, SpeakerRangeC2SPacket::new);

    public final BlockPos pos;
    public final int range;

    @Override
    public Type<SpeakerRangeC2SPacket> type() { return TYPE; }
}

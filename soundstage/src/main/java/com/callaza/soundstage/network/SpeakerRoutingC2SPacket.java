/*
 * Client request naming both a receiver position and a speaker position. The channel is sent as
 * text, so the wire form does not depend on the order of ChannelMode's constants.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player routes a speaker to a channel, by ChannelMode name. */
@RequiredArgsConstructor
public final class SpeakerRoutingC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerRoutingC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_routing"));
    /**
     * Positions are encoded receiver first and speaker second, which matches the field order the
     * Lombok constructor follows.
     */
    public static final StreamCodec<ByteBuf, SpeakerRoutingC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.receiverPos, BlockPos.STREAM_CODEC, p -> p.speakerPos,
            ByteBufCodecs.STRING_UTF8, p -> p.channelMode, SpeakerRoutingC2SPacket::new);

    public final BlockPos receiverPos, speakerPos;
    public final String channelMode;

    @Override
    public Type<SpeakerRoutingC2SPacket> type() { return TYPE; }
}

/*
 * Carries one receiver's audio frame together with the speakers it should reach, as a custom
 * payload keyed by TYPE and serialised by STREAM_CODEC. Writer and reader must list fields in the
 * same order: position, sequence, Opus bytes, then each route's position, channel, volume, delay
 * and range.
 */
package com.callaza.soundstage.network;

import com.callaza.soundstage.core.ChannelMode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** One 20 ms Opus frame of a receiver; an empty one ends the stream. */
public record AudioPacket(BlockPos receiverPos, long sequence, byte[] opus, List<Route> routes) implements CustomPacketPayload {
    public static final Type<AudioPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "audio"));
    /**
     * The channel goes out by its ordinal, so reordering ChannelMode constants changes what peers
     * decode; variable-length ints keep volumes and delays below 128 to one byte each.
     */
    public static final StreamCodec<FriendlyByteBuf, AudioPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.receiverPos).writeVarLong(p.sequence).writeByteArray(p.opus).writeCollection(p.routes,
                    (b, r) -> b.writeBlockPos(r.pos).writeEnum(r.channel).writeVarInt(r.volume).writeVarInt(r.delayFrames).writeVarInt(r.range)),
            buf -> new AudioPacket(buf.readBlockPos(), buf.readVarLong(), buf.readByteArray(), buf.readList(b -> new Route(
                    b.readBlockPos(), b.readEnum(ChannelMode.class), b.readVarInt(), b.readVarInt(), b.readVarInt()))));

    public record Route(BlockPos pos, ChannelMode channel, int volume, int delayFrames, int range) {}

    public boolean isEnd() { return opus.length == 0; }

    @Override
    public Type<AudioPacket> type() { return TYPE; }
}

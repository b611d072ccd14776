/*
 * Lists for a client the subtitle track names of the video on the receiver at receiverPos, and
 * which of them is chosen.
 */
package com.callaza.soundstage.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A receiver video's subtitle tracks and the chosen one. */
public record SubtitleOptionsS2CPacket(BlockPos receiverPos, List<String> tracks, int chosen) implements CustomPacketPayload {
    public static final Type<SubtitleOptionsS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "subtitle_options"));
    /**
     * The list is written as a count followed by each name, and chosen comes after it, so the
     * reader takes them in that order; chosen is a plain int that is never checked against the
     * list size.
     */
    public static final StreamCodec<FriendlyByteBuf, SubtitleOptionsS2CPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> { buf.writeBlockPos(p.receiverPos).writeCollection(p.tracks, FriendlyByteBuf::writeUtf); buf.writeVarInt(p.chosen); },
            buf -> new SubtitleOptionsS2CPacket(buf.readBlockPos(), buf.readList(FriendlyByteBuf::readUtf), buf.readVarInt()));

    @Override
    public Type<SubtitleOptionsS2CPacket> type() { return TYPE; }
}

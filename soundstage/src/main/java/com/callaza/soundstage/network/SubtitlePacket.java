/*
 * Sends a client every cue of the subtitle track chosen for the receiver at receiverPos in one
 * payload. Each cue holds a start time and an end time in milliseconds plus its text.
 */
package com.callaza.soundstage.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The cues of a receiver's chosen subtitle track. */
public record SubtitlePacket(BlockPos receiverPos, List<Cue> cues) implements CustomPacketPayload {
    public static final Type<SubtitlePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "subtitles"));
    /**
     * Each cue is written as start, end and text, after a count prefix for the list, so a long
     * track produces one large packet rather than a stream of small ones.
     */
    public static final StreamCodec<FriendlyByteBuf, SubtitlePacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.receiverPos)
                    .writeCollection(p.cues, (b, c) -> b.writeVarLong(c.startMs).writeVarLong(c.endMs).writeUtf(c.text)),
            buf -> new SubtitlePacket(buf.readBlockPos(), buf.readList(b -> new Cue(b.readVarLong(), b.readVarLong(), b.readUtf()))));

    public record Cue(long startMs, long endMs, String text) {}

    @Override
    public Type<SubtitlePacket> type() { return TYPE; }
}

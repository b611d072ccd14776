/*
 * Carries one video frame for the receiver at receiverPos: a presentation time and a clock time in
 * milliseconds, followed by the JPEG bytes.
 */
package com.callaza.soundstage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A video frame as a JPEG; no picture ends the video. */
public record VideoPacket(BlockPos receiverPos, long ptsMillis, long clockMillis, byte[] jpeg) implements CustomPacketPayload {
    public static final Type<VideoPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "video"));
    public static final StreamCodec<FriendlyByteBuf, VideoPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.receiverPos).writeVarLong(p.ptsMillis).writeVarLong(p.clockMillis).writeByteArray(p.jpeg),
            buf -> new VideoPacket(buf.readBlockPos(), buf.readVarLong(), buf.readVarLong(), buf.readByteArray()));

    /**
     * Decoding always yields an array, never null, so a received end frame arrives as a
     * zero-length array.
     */
    public boolean isEnd() { return jpeg.length == 0; }

    @Override
    public Type<VideoPacket> type() { return TYPE; }
}

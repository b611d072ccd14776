/*
 * Client choice of subtitle track for the receiver at pos, as a record whose codec writes the
 * position and then the choice as a variable-length int.
 */
package com.callaza.soundstage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player picks the subtitle track ({@code -1} for none). */
public record SubtitleChoiceC2SPacket(BlockPos pos, int choice) implements CustomPacketPayload {
    public static final Type<SubtitleChoiceC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "subtitle_choice"));
    /**
     * A choice of -1 is encoded in five bytes, because a negative varint always uses the full
     * width.
     */
    public static final StreamCodec<FriendlyByteBuf, SubtitleChoiceC2SPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.pos).writeVarInt(p.choice),
            buf -> new SubtitleChoiceC2SPacket(buf.readBlockPos(), buf.readVarInt()));

    @Override
    public Type<SubtitleChoiceC2SPacket> type() { return TYPE; }
}

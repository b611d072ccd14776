/*
 * Carries one queue edit for the receiver at pos. Every field is sent for every action, so an
 * action that needs no entry id or index still carries some value there. Lombok's constructor
 * follows field order: pos, action, entryId, targetIndex.
 */
package com.callaza.soundstage.network;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** An edit of one queue entry, by its id, or of the whole queue. */
@RequiredArgsConstructor
public class QueueOpC2SPacket implements CustomPacketPayload {
    public static final Type<QueueOpC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "queue_op"));
    /**
     * The action travels as its ordinal, so inserting or reordering Action constants changes how
     * peers read it.
     */
    public static final StreamCodec<FriendlyByteBuf, QueueOpC2SPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.pos).writeEnum(p.action).writeVarLong(p.entryId).writeVarInt(p.targetIndex),
            buf -> new QueueOpC2SPacket(buf.readBlockPos(), buf.readEnum(Action.class), buf.readVarLong(), buf.readVarInt()));

    public enum Action { REMOVE, CLEAR, MOVE, PLAY_NOW }

    public final BlockPos pos;
    public final Action action;
    public final long entryId;
    public final int targetIndex;

    @Override
    public Type<QueueOpC2SPacket> type() { return TYPE; }
}

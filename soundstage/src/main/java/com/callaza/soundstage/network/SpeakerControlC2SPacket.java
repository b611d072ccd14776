/*
 * Client command for the receiver at pos. The action names the control, and the three data fields
 * carry whatever argument it takes; all of them are sent even when unused. Lombok's constructor
 * takes all five fields, and the four-argument one fills longData with zero.
 */
package com.callaza.soundstage.network;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player's control of a receiver. */
@RequiredArgsConstructor
public class SpeakerControlC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerControlC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_control"));
    public static final StreamCodec<FriendlyByteBuf, SpeakerControlC2SPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.pos).writeEnum(p.action).writeUtf(p.stringData).writeVarInt(p.intData).writeVarLong(p.longData),
            buf -> new SpeakerControlC2SPacket(buf.readBlockPos(), buf.readEnum(Action.class), buf.readUtf(), buf.readVarInt(), buf.readVarLong()));

    /**
     * Sent as an ordinal, so adding a constant anywhere but the end shifts the meaning of the
     * numbers that follow it.
     */
    public enum Action { QUEUE, CYCLE_LOOP, TOGGLE_SHUFFLE, TOGGLE_LEVELLING, TOGGLE_LOCK, SHARE_START, SHARE_STOP }

    public final BlockPos pos;
    public final Action action;
    public final String stringData;
    public final int intData;
    public final long longData;

    public SpeakerControlC2SPacket(BlockPos pos, Action action, String stringData, int intData) {
        this(pos, action, stringData, intData, 0L);
    }

    @Override
    public Type<SpeakerControlC2SPacket> type() { return TYPE; }
}

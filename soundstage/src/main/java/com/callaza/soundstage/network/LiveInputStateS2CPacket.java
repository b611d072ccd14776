/*
 * Tells a client whether its live share to the receiver at receiverPos is running, along with
 * message text. Lombok generates a constructor from the three final fields in declaration order,
 * which STREAM_CODEC reaches through LiveInputStateS2CPacket::new.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Whether the player's share to a receiver runs, or why it ended. */
@RequiredArgsConstructor
public class LiveInputStateS2CPacket implements CustomPacketPayload {
    public static final Type<LiveInputStateS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "live_input_state"));
    /**
     * composite encodes each codec and getter pair in turn, then calls the constructor with the
     * decoded values in that same order.
     */
    public static final StreamCodec<ByteBuf, LiveInputStateS2CPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.receiverPos, ByteBufCodecs.BOOL, p -> p.sharing,
            ByteBufCodecs.STRING_UTF8, p -> p.message, LiveInputStateS2CPacket::new);

    public final BlockPos receiverPos;
    public final boolean sharing;
    public final String message;

    @Override
    public Type<LiveInputStateS2CPacket> type() { return TYPE; }
}

/*
 * Client request to detach the display at one screen block from its receiver; the payload holds
 * nothing but that block position.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player unlinks the display at a screen block from its receiver. */
public final class DisplayUnlinkC2SPacket implements CustomPacketPayload {
    public static final Type<DisplayUnlinkC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "display_unlink"));
    /**
     * Reuses the block-position codec, mapping a decoded position to a new packet and a packet
     * back to its pos, so the wire form is just the position.
     */
    public static final StreamCodec<ByteBuf, DisplayUnlinkC2SPacket> STREAM_CODEC =
            BlockPos.STREAM_CODEC.map(DisplayUnlinkC2SPacket::new, p -> p.pos);

    public final BlockPos pos;

    public DisplayUnlinkC2SPacket(BlockPos pos) { this.pos = pos; }

    @Override
    public Type<DisplayUnlinkC2SPacket> type() { return TYPE; }
}

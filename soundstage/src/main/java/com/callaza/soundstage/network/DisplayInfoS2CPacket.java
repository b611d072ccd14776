/*
 * Tells clients what title, width and height the displays of the receiver at receiverPos should
 * show, as a record payload identified by TYPE.
 */
package com.callaza.soundstage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** What a receiver's displays show. */
public record DisplayInfoS2CPacket(BlockPos receiverPos, String title, int width, int height) implements CustomPacketPayload {
    public static final Type<DisplayInfoS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "display_info"));
    /**
     * Writes position, title, width and height in that order and reads them back in the same
     * order; changing one side alone would misread every later field.
     */
    public static final StreamCodec<FriendlyByteBuf, DisplayInfoS2CPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.receiverPos).writeUtf(p.title).writeVarInt(p.width).writeVarInt(p.height),
            buf -> new DisplayInfoS2CPacket(buf.readBlockPos(), buf.readUtf(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<DisplayInfoS2CPacket> type() { return TYPE; }
}

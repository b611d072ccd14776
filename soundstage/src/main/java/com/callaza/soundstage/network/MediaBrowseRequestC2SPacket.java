/*
 * Client request for the media-folder listing tied to the receiver at pos; the payload is only
 * that block position.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Asks for the server's media-folder listing for a receiver. */
public class MediaBrowseRequestC2SPacket implements CustomPacketPayload {
    public static final Type<MediaBrowseRequestC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "media_browse_request"));
    /**
     * map turns a decoded position into a packet and a packet back into its pos, so encoding and
     * decoding share BlockPos's own codec.
     */
    public static final StreamCodec<ByteBuf, MediaBrowseRequestC2SPacket> STREAM_CODEC =
            BlockPos.STREAM_CODEC.map(MediaBrowseRequestC2SPacket::new, p -> p.pos);

    public final BlockPos pos;

    public MediaBrowseRequestC2SPacket(BlockPos pos) { this.pos = pos; }

    @Override
    public Type<MediaBrowseRequestC2SPacket> type() { return TYPE; }
}

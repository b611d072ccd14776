/*
 * Returns to a client the file names listed for the receiver at pos, with truncated set when the
 * list was cut short. Lombok's constructor takes pos, names and truncated in field order, matching
 * the reader lambda.
 */
package com.callaza.soundstage.network;

import java.util.List;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The media folder's file names, capped. */
@RequiredArgsConstructor
public class MediaBrowseReplyS2CPacket implements CustomPacketPayload {
    public static final Type<MediaBrowseReplyS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "media_browse_reply"));
    public static final StreamCodec<FriendlyByteBuf, MediaBrowseReplyS2CPacket> STREAM_CODEC = StreamCodec.ofMember((p, buf) -> {
        // The names go out as a count followed by each string, and the flag comes after them, so
        // the reader must take the list before the boolean.
        buf.writeBlockPos(p.pos).writeCollection(p.names, FriendlyByteBuf::writeUtf);
        buf.writeBoolean(p.truncated);
    }, buf -> new MediaBrowseReplyS2CPacket(buf.readBlockPos(), buf.readList(FriendlyByteBuf::readUtf), buf.readBoolean()));

    public final BlockPos pos;
    public final List<String> names;
    public final boolean truncated;

    @Override
    public Type<MediaBrowseReplyS2CPacket> type() { return TYPE; }
}

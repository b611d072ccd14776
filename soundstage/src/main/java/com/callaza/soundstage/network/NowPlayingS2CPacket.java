/*
 * Announces to clients that a track started on the receiver at receiverPos, with its title, artist
 * and artwork URL. Lombok adds getters for the four private fields and a constructor taking them
 * in declaration order, which the reader lambda calls.
 */
package com.callaza.soundstage.network;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A track started on a receiver. */
@Getter
@RequiredArgsConstructor
public class NowPlayingS2CPacket implements CustomPacketPayload {
    public static final Type<NowPlayingS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "now_playing"));
    /**
     * The three strings are written and read as title, artist, artwork URL; changing the order on
     * one side only would put the artist in the title slot.
     */
    public static final StreamCodec<FriendlyByteBuf, NowPlayingS2CPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.receiverPos).writeUtf(p.title).writeUtf(p.artist).writeUtf(p.artworkUrl),
            buf -> new NowPlayingS2CPacket(buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf()));

    private final BlockPos receiverPos;
    private final String title, artist, artworkUrl;

    @Override
    public Type<NowPlayingS2CPacket> type() { return TYPE; }
}

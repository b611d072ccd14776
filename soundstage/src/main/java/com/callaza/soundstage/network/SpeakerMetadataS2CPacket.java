/*
 * Sends a client the state of the receiver at pos: the current title, the queue labels and their
 * entry ids, the loop mode and four flags. A label pairs with its id only by list position,
 * because the codec sends queue and queueIds as two independent lists and never checks that their
 * lengths match.
 */
package com.callaza.soundstage.network;

import java.util.List;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A receiver's track, queue and settings for its open screens. */
@RequiredArgsConstructor
public class SpeakerMetadataS2CPacket implements CustomPacketPayload {
    public static final Type<SpeakerMetadataS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_metadata"));
    public static final StreamCodec<FriendlyByteBuf, SpeakerMetadataS2CPacket> STREAM_CODEC = StreamCodec.ofMember((p, buf) -> {
        buf.writeBlockPos(p.pos).writeUtf(p.nowPlaying).writeCollection(p.queue, FriendlyByteBuf::writeUtf);
        buf.writeCollection(p.queueIds, FriendlyByteBuf::writeVarLong);
        // The four booleans are read back as shuffle, locked, levelling, media folder; Lombok's
        // constructor takes the fields in declaration order, which matches that sequence.
        buf.writeVarInt(p.loopMode).writeBoolean(p.shuffle).writeBoolean(p.locked).writeBoolean(p.levelling).writeBoolean(p.mediaFolderEnabled);
    }, buf -> new SpeakerMetadataS2CPacket(buf.readBlockPos(), buf.readUtf(), buf.readList(FriendlyByteBuf::readUtf),
            buf.readList(FriendlyByteBuf::readVarLong), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    public final BlockPos pos;
    public final String nowPlaying;
    public final List<String> queue;
    public final List<Long> queueIds;
    public final int loopMode;
    public final boolean shuffle, locked, levelling, mediaFolderEnabled;

    @Override
    public Type<SpeakerMetadataS2CPacket> type() { return TYPE; }
}

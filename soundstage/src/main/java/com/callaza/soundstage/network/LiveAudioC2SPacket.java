/*
 * Carries one compressed frame of a player's live input from client to server, with no receiver
 * position or sequence number attached; the frame's bytes are the whole payload.
 */
package com.callaza.soundstage.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** One Opus frame of the player's shared live input. */
public class LiveAudioC2SPacket implements CustomPacketPayload {
    public static final Type<LiveAudioC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "live_audio"));
    public static final StreamCodec<FriendlyByteBuf, LiveAudioC2SPacket> STREAM_CODEC =
            StreamCodec.ofMember((p, buf) -> buf.writeByteArray(p.opus), buf -> new LiveAudioC2SPacket(buf.readByteArray()));

    /**
     * Sent with a length prefix by writeByteArray; the constructor keeps the array it is given
     * without copying it.
     */
    public final byte[] opus;

    public LiveAudioC2SPacket(byte[] opus) { this.opus = opus; }

    @Override
    public Type<LiveAudioC2SPacket> type() { return TYPE; }
}

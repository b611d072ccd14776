/*
 * Client request turning the grille of the speaker at pos on or off, carried as a single boolean
 * after the position.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player puts a speaker's grille on or off. */
@RequiredArgsConstructor
public final class SpeakerGrilleC2SPacket implements CustomPacketPayload {
    public static final Type<SpeakerGrilleC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "speaker_grille"));
    /**
     * composite decodes the position and then the flag, and hands them to the Lombok constructor,
     * whose parameter order follows the field declarations below.
     */
    public static final StreamCodec<ByteBuf, SpeakerGrilleC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos, ByteBufCodecs.BOOL, p -> p.grille, SpeakerGrilleC2SPacket::new);

    public final BlockPos pos;
    public final boolean grille;

    @Override
    public Type<SpeakerGrilleC2SPacket> type() { return TYPE; }
}

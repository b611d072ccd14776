/*
 * Client request setting the fit mode of the screen wall at pos. The mode is sent as a raw integer
 * rather than an enum, so the wire format itself does not limit it to valid modes.
 */
package com.callaza.soundstage.network;

import io.netty.buffer.ByteBuf;

import lombok.RequiredArgsConstructor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player sets a wall's {@code FitMode} ordinal. */
@RequiredArgsConstructor
public class ScreenFitModeC2SPacket implements CustomPacketPayload {
    public static final Type<ScreenFitModeC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "screen_fit_mode"));
    /**
     * composite writes pos and then fitMode as a variable-length int, and rebuilds the packet
     * through the Lombok constructor in field order.
     */
    public static final StreamCodec<ByteBuf, ScreenFitModeC2SPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos, ByteBufCodecs.VAR_INT, p -> p.fitMode, ScreenFitModeC2SPacket::new);

    public final BlockPos pos;
    public final int fitMode;

    @Override
    public Type<ScreenFitModeC2SPacket> type() { return TYPE; }
}

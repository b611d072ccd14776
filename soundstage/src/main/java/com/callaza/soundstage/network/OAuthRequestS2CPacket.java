/*
 * Gives a client a verification URL and a user code for the player to sign in with. Lombok
 * supplies getters and a constructor that takes verificationUrl and then userCode, the order in
 * which the reader lambda passes them.
 */
package com.callaza.soundstage.network;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Asks the player to sign in. */
@Getter
@RequiredArgsConstructor
public class OAuthRequestS2CPacket implements CustomPacketPayload {
    public static final Type<OAuthRequestS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("soundstage", "oauth_request"));
    /**
     * Both strings are written and read in the same order, with the URL first.
     */
    public static final StreamCodec<FriendlyByteBuf, OAuthRequestS2CPacket> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeUtf(p.verificationUrl).writeUtf(p.userCode),
            buf -> new OAuthRequestS2CPacket(buf.readUtf(), buf.readUtf()));

    private final String verificationUrl, userCode;

    @Override
    public Type<OAuthRequestS2CPacket> type() { return TYPE; }
}

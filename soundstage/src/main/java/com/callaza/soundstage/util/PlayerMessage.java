/*
 * Sends short messages to a server player.
 */
package com.callaza.soundstage.util;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Short messages to a player. */
public final class PlayerMessage {
    private PlayerMessage() {}

    /**
     * The true flag routes the message to the action bar instead of chat.
     */
    public static void actionBar(ServerPlayer player, Component message) { player.sendSystemMessage(message, true); }
}

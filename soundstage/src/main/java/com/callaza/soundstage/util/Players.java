/*
 * Typed level access for server players.
 */
package com.callaza.soundstage.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Player helpers. */
public final class Players {
    private Players() {}

    /**
     * The cast relies on a server player's level being a server level.
     */
    public static ServerLevel level(ServerPlayer player) { return (ServerLevel) player.level(); }
}

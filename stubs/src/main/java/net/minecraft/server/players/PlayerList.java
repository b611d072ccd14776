// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record PlayerList(MinecraftServer server) {
    /**
     * Searches only overworld players, unlike Minecraft's server-wide lookup.
     */
    public ServerPlayer getPlayer(UUID id) { return server.overworld().players().stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null); }
}

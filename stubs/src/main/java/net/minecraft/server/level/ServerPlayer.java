// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private volatile Component actionBar;
    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) { super(level, uuid, name); }
    /**
     * Discards chat messages, which Minecraft sends to the client.
     */
    public void sendSystemMessage(Component message) {}
    public void sendSystemMessage(Component message, boolean overlay) { if (overlay) actionBar = message; }
    public Component actionBar() { return actionBar; }
}

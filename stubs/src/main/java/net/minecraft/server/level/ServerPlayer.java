// Stand-in for Minecraft's ServerPlayer: the server's player, which keeps the messages it was sent.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private final List<Component> messages = new CopyOnWriteArrayList<>();
    private volatile @Nullable Component actionBar;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) actionBar = message;
        else messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }

    public @Nullable Component actionBar() {
        return actionBar;
    }
}

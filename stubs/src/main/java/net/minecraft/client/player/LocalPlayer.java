// Stand-in for Minecraft's LocalPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /**
     * Needs no connection or stats, unlike Minecraft's.
     */
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
    @Override public ClientLevel level() { return (ClientLevel) super.level(); }
}

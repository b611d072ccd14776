// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /**
     * A private type whose factory returns null, not Minecraft's registered player type.
     */
    private static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null, 0.6F, 1.8F);
    private final String name;
    private int permissionLevel;
    protected Player(Level level, UUID uuid, String name) { super(TYPE, level); this.uuid = uuid; this.name = name; }
    public Component getName() { return Component.literal(name); }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
}

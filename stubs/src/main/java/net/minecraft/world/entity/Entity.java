// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }
    public Level level() { return level; }
    public void setLevel(Level value) { level = value; }
    public UUID getUUID() { return uuid; }
    public Vec3 position() { return position; }
    /**
     * Always uses 0.85 of the type's height; Minecraft lets a type set its own eye height.
     */
    public Vec3 getEyePosition() { return new Vec3(position.x, position.y + type.getHeight() * 0.85, position.z); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void snapTo(double x, double y, double z, float yaw, float pitch) { setPos(x, y, z); yRot = yaw; xRot = pitch; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + type.getHeight(), position.z + w);
    }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }
    /**
     * Does nothing, unlike Minecraft's base entity tick.
     */
    public void tick() {}
}

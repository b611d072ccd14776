// Stand-in for Minecraft's Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf().rotationY((float) Math.PI);
    /**
     * Only the entity is used here: no partial-tick smoothing or third-person offset, unlike
     * Minecraft's setup.
     */
    public void setup(Entity entity) {
        position = entity.getEyePosition();
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.getYRot()), -(float) Math.toRadians(entity.getXRot()), 0);
    }
    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
    public Vector3fc forwardVector() { return new Vector3f(0, 0, -1).rotate(rotation); }
    public Vector3fc upVector() { return new Vector3f(0, 1, 0).rotate(rotation); }
    public Vector3fc leftVector() { return new Vector3f(-1, 0, 0).rotate(rotation); }
}

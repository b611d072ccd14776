// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.level.Level;

public record EntityType<T extends Entity>(BiFunction<EntityType<T>, Level, T> factory, float getWidth, float getHeight) {
    public static final EntityType<Parrot> PARROT = new EntityType<>(Parrot::new, 0.5F, 0.9F);
    public static final EntityType<Allay> ALLAY = new EntityType<>(Allay::new, 0.35F, 0.6F);
    /**
     * Ignores the spawn reason and skips Minecraft's feature-flag check.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.apply(this, level); }
}

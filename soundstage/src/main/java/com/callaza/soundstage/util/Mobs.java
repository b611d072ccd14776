package com.callaza.soundstage.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Common helpers for spawning parrots and allays and counting them around a position.
 */
public final class Mobs {
    private Mobs() {}


    /** Spawns a parrot at pos; pinned means it won't wander off mid-show. */
    public static void spawnParrot(ServerLevel level, double x, double y, double z, boolean pinned) {
        // A pinned parrot has no AI, so it stays where it was spawned.
        spawn(level, EntityType.PARROT, x, y, z, pinned);
    }

    /** Spawns a non-despawning allay at pos. */
    public static void spawnAllay(ServerLevel level, double x, double y, double z) {
        spawn(level, EntityType.ALLAY, x, y, z, false);
    }

    /** Spawns a persistent mob of the given type at pos, optionally without AI. */
    private static <T extends Mob> void spawn(ServerLevel level, EntityType<T> type, double x, double y, double z, boolean pinned) {
        // create may return null; that turns into an exception rather than a silent no-op.
        T mob = type.create(level, EntitySpawnReason.COMMAND);
        if (mob == null) throw new IllegalStateException("could not make a " + type);
        // The position is set before the entity is added, so it enters the world at the given spot
        // with zero yaw and pitch.
        mob.snapTo(x, y, z, 0.0F, 0.0F);
        // Only parrots can be pinned; allays always keep their AI.
        if (pinned) mob.setNoAi(true);
        // Every mob spawned here is persistent, pinned or not.
        mob.setPersistenceRequired(); // never despawns
        level.addFreshEntity(mob);
    }


    /**
     * Counts parrots within a cubic radius of pos.
     *
     * @return {everyone, those currently partying}
     */
    public static int[] parrots(Level level, BlockPos pos, double radius) {
        int all = 0;
        int dancing = 0;
        // The box is the block's unit cube grown by radius on every side. Radius 4 therefore spans
        // 9 blocks along each axis.
        for (var parrot : level.getEntitiesOfClass(Parrot.class, new AABB(pos).inflate(radius))) {
            all++;
            if (parrot.isPartyParrot()) dancing++;
        }
        // Index 0 is the total and index 1 the dancing subset, so the second value never exceeds
        // the first.
        return new int[] {all, dancing};
    }

    /**
     * Counts allays within a cubic radius of pos — see {@link #parrots}.
     *
     * @return {everyone, those currently dancing}
     */
    public static int[] allays(Level level, BlockPos pos, double radius) {
        int all = 0;
        int dancing = 0;
        // The same box rule applies as for parrots.
        for (var allay : level.getEntitiesOfClass(Allay.class, new AABB(pos).inflate(radius))) {
            all++;
            if (allay.isDancing()) dancing++;
        }
        return new int[] {all, dancing};
    }
}

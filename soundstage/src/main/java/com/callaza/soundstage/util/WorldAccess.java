package com.callaza.soundstage.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/** Level reads that never load a chunk. */
public final class WorldAccess {
    private WorldAccess() {}

    /** The block entity at {@code pos} if loaded, else {@code null}. */
    public static @Nullable BlockEntity blockEntityIfLoaded(Level level, BlockPos pos) {
        // isLoaded is checked first, so an unloaded position gives null instead of loading its
        // chunk.
        return level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
    }
}

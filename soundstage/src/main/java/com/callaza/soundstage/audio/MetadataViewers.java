/*
 * Picks the players in the receiver's level whose squared distance to the block's corner is under
 * 9216, that is, within 96 blocks.
 */
package com.callaza.soundstage.audio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Who gets a receiver's metadata. */
public final class MetadataViewers {
    private MetadataViewers() {}

    public static List<ServerPlayer> of(ServerLevel level, BlockPos receiverPos) {
        return level.players().stream().filter(p -> p.distanceToSqr(receiverPos.getX(), receiverPos.getY(), receiverPos.getZ()) < 96 * 96).toList();
    }
}

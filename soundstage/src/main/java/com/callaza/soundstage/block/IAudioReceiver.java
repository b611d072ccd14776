package com.callaza.soundstage.block;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** What holds a queue and plays it: the receiver and the party box. */
public interface IAudioReceiver {
    String getCurrentTrackData();
    void setCurrentTrackData(String data);

    long getCurrentTrackPosition();
    void setCurrentTrackPosition(long position);

    List<String> getQueueData();
    void setQueueData(List<String> urls);

    /** Volume 0..200. */
    int getVolume();
    void setVolume(int volume);

    /** Loop mode, 0 = off. */
    int getLoopMode();
    void setLoopMode(int loopMode);

    boolean isShuffle();
    void setShuffle(boolean shuffle);

    boolean isLevelling();
    void setLevelling(boolean levelling);

    boolean isPlaying();
    void setPlaying(boolean playing);

    List<BlockPos> getSpeakers();

    boolean isLocked();
    void setLocked(boolean locked);

    @Nullable UUID getOwnerUUID();
    void setOwnerUUID(@Nullable UUID uuid);

    /** The owner and operators may flip the lock. */
    default boolean mayToggleLock(Player player) { return player.getUUID().equals(getOwnerUUID()) || player.hasPermissions(2); }

    /** A locked receiver obeys only its owner and operators. */
    default boolean mayControl(ServerPlayer player) { return !isLocked() || mayToggleLock(player); }
}

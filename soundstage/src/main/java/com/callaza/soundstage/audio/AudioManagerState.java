/*
 * Holds each level's schedulers keyed by receiver position. The outer map is weakly keyed by
 * level, so a level that is no longer referenced drops out with its schedulers.
 */
package com.callaza.soundstage.audio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/** The schedulers of each level by receiver position; server thread only. */
public final class AudioManagerState {
    private static final Map<ServerLevel, Map<BlockPos, TrackScheduler>> SCHEDULERS = new WeakHashMap<>();

    private AudioManagerState() {}

    private static Map<BlockPos, TrackScheduler> of(ServerLevel level) {
        return SCHEDULERS.computeIfAbsent(level, l -> new HashMap<>());
    }

    public static @Nullable TrackScheduler scheduler(BlockPos rxPos, ServerLevel level) { return of(level).get(rxPos); }

    /**
     * The key is stored immutable, so a mutable BlockPos the caller later moves cannot corrupt the
     * map.
     */
    static void put(BlockPos rxPos, ServerLevel level, TrackScheduler scheduler) { of(level).put(rxPos.immutable(), scheduler); }

    public static void removePlayer(BlockPos pos, ServerLevel level) {
        TrackScheduler scheduler = of(level).remove(pos);
        // A removed scheduler is stopped as well as forgotten.
        if (scheduler != null) scheduler.stop();
    }

    /**
     * Ticks a copy of the values, so a scheduler's tick may add or remove map entries.
     */
    static void tick(ServerLevel level) { List.copyOf(of(level).values()).forEach(TrackScheduler::tick); }
}

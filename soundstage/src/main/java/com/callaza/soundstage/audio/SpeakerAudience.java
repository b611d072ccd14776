/*
 * Keeps each level's speaker emitters by position, each with its listeners, acoustics, volume and
 * channel, published and read independently. Volume and channel publications carry an id from
 * nextPublicationId, so a forget only clears a value whose id it matches. An emitter whose fields
 * have all returned to their defaults is removed from its map.
 */
package com.callaza.soundstage.audio;

import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.core.SpeakerAcoustics;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Each level's emitters: who hears each, a speaker's settings. */
public final class SpeakerAudience {
    /**
     * Ids start at 1 and only increase, so -1 means nothing published.
     */
    private static final AtomicLong PUBLICATIONS = new AtomicLong();
    /**
     * The outer WeakHashMap is not thread-safe, so it is accessed only under its own lock; the
     * per-level maps are concurrent.
     */
    private static final Map<Level, Map<BlockPos, Emitter>> LEVELS = new WeakHashMap<>();

    private SpeakerAudience() {}

    private static final class Emitter {
        volatile List<ServerPlayer> listeners = List.of();
        volatile SpeakerAcoustics acoustics;
        volatile long volumeId = -1, channelId = -1;
        volatile int volume = 100;
        volatile ChannelMode channel;
    }

    private static Map<BlockPos, Emitter> emitters(Level level) {
        synchronized (LEVELS) {
            return LEVELS.computeIfAbsent(level, l -> new ConcurrentHashMap<>());
        }
    }

    private static Emitter emitter(Level level, BlockPos pos) {
        return emitters(level).computeIfAbsent(pos.immutable(), p -> new Emitter());
    }

    public static long nextPublicationId() { return PUBLICATIONS.incrementAndGet(); }

    public static Collection<ServerPlayer> collect(ServerLevel level, List<BlockPos> emitters) {
        // A set, so a player hearing several emitters appears once, in first-seen order.
        Set<ServerPlayer> players = new LinkedHashSet<>();
        for (BlockPos pos : emitters) {
            Emitter e = emitters(level).get(pos);
            if (e != null) players.addAll(e.listeners);
        }
        return players;
    }

    public static void publish(ServerLevel level, BlockPos pos, List<ServerPlayer> listeners) {
        // Stores an immutable snapshot, so later changes to the caller's list have no effect.
        emitter(level, pos).listeners = List.copyOf(listeners);
    }

    public static void publish(ServerLevel level, BlockPos pos, List<ServerPlayer> listeners, SpeakerAcoustics acoustics) {
        publish(level, pos, listeners);
        publishAcoustics(level, pos, acoustics);
    }

    public static void publishAcoustics(ServerLevel level, BlockPos pos, SpeakerAcoustics acoustics) {
        emitter(level, pos).acoustics = acoustics;
    }

    public static void publishVolume(ServerLevel level, BlockPos pos, long publicationId, int volumePercent) {
        Emitter e = emitter(level, pos);
        e.volumeId = publicationId;
        e.volume = volumePercent;
    }

    public static void publishChannel(ServerLevel level, BlockPos pos, long publicationId, ChannelMode channel) {
        Emitter e = emitter(level, pos);
        e.channelId = publicationId;
        e.channel = channel;
    }

    public static int volume(Level level, BlockPos pos) {
        Emitter e = emitters(level).get(pos);
        // Defaults to 100 when no volume publication is active.
        return e == null || e.volumeId < 0 ? 100 : e.volume;
    }

    public static ChannelMode channel(Level level, BlockPos pos, ChannelMode fallback) {
        Emitter e = emitters(level).get(pos);
        return e == null || e.channel == null ? fallback : e.channel;
    }

    public static void forget(Level level, BlockPos pos) { clear(level, pos, e -> e.listeners = List.of()); }

    public static void forgetAcoustics(Level level, BlockPos pos, SpeakerAcoustics acoustics) {
        // Clears acoustics only if they still equal the given ones.
        clear(level, pos, e -> e.acoustics = acoustics.equals(e.acoustics) ? null : e.acoustics);
    }

    public static void forgetVolume(Level level, BlockPos pos, long publicationId) {
        // Clears only a matching id: if id 5 is published and then id 7, forgetVolume(5) leaves 7
        // in place.
        clear(level, pos, e -> e.volumeId = e.volumeId == publicationId ? -1 : e.volumeId);
    }

    public static void forgetChannel(Level level, BlockPos pos, long publicationId) {
        // Nulls the channel only when the id matches the last channel publication.
        clear(level, pos, e -> e.channel = e.channelId == publicationId ? null : e.channel);
    }

    private static void clear(Level level, BlockPos pos, Consumer<Emitter> clear) {
        Emitter e = emitters(level).get(pos);
        if (e == null) return;
        clear.accept(e);
        // remove(pos, e) removes the entry only if it still maps to this same emitter.
        if (e.listeners.isEmpty() && e.acoustics == null && e.volumeId < 0 && e.channel == null) emitters(level).remove(pos, e);
    }
}

/*
 * Tracks one live-input share per player. start checks the receiver and the player's rights and
 * reports the result in a state packet. It replaces the player's earlier share and hands the
 * session to the receiver's scheduler as a frame source. offer decodes incoming Opus packets into
 * a bounded queue that the scheduler drains through next. A session ends when stopped, when the
 * scheduler closes it, or after a run of empty polls. The map and queue are concurrent and closed
 * is volatile, so offer may run alongside the scheduler.
 */
package com.callaza.soundstage.audio;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.network.LiveInputStateS2CPacket;
import com.callaza.soundstage.util.WorldAccess;

import dev.calbevel.armalib.platform.network.Network;

import io.github.jaredmdobson.concentus.OpusDecoder;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The players' live-input shares, each played on one receiver. */
public final class LiveInputSessions {
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private LiveInputSessions() {}

    public static void start(ServerLevel level, BlockPos pos, ServerPlayer player) {
        IAudioReceiver rx = WorldAccess.blockEntityIfLoaded(level, pos) instanceof IAudioReceiver r ? r : null;
        if (rx == null || !rx.mayControl(player)) {
            Network.sendToPlayer(player, new LiveInputStateS2CPacket(pos, false, rx == null ? "There is no receiver there." : "Receiver is locked!"));
            return;
        }
        AudioManager.noteController(rx, player);
        // Ends any earlier share without a packet, since the packet below reports the new state.
        // It must run before the put, or it would end the new session.
        stop(player);
        Session session = new Session(level, pos.immutable(), player.getUUID());
        SESSIONS.put(player.getUUID(), session);
        Network.sendToPlayer(player, new LiveInputStateS2CPacket(pos, true, ""));
        // The scheduler is non-null because a receiver is loaded at pos.
        AudioManager.get().getScheduler(pos, level).playLive(session, player.getName().getString() + " (live)");
    }

    public static void stop(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session != null) session.end(false);
    }

    public static void offer(UUID player, byte[] opus) {
        Session session = SESSIONS.get(player);
        if (session != null) session.offer(opus);
    }

    private static final class Session implements TrackScheduler.FrameSource {
        private final ServerLevel level;
        private final BlockPos pos;
        private final UUID player;
        private final OpusDecoder decoder = TrackScheduler.decoder();
        private final Queue<short[]> frames = new ConcurrentLinkedQueue<>();
        private volatile boolean closed;
        private int idle;

        Session(ServerLevel level, BlockPos pos, UUID player) {
            this.level = level;
            this.pos = pos;
            this.player = player;
        }

        void offer(byte[] opus) {
            // Frames arriving after close, and empty packets, are discarded without decoding.
            short[] pcm = closed || opus.length == 0 ? null : TrackScheduler.decode(decoder, opus);
            // Keeps at most the 50 newest frames; the 51st add drops the oldest.
            if (pcm != null && frames.add(pcm) && frames.size() > 50) frames.poll();
        }

        @Override
        public short @Nullable [] next() {
            short[] frame = closed ? null : frames.poll();
            // Counts consecutive empty polls, and any frame resets the count to zero.
            idle = frame == null ? idle + 1 : 0;
            return frame;
        }

        /** Ended, or two seconds without audio. */
        @Override
        public boolean ended() { return closed || idle > 40; }

        @Override
        public void close() { end(true); }

        void end(boolean tell) {
            closed = true;
            // remove(player, this) succeeds only if this is still the player's session, so ending
            // a replaced session leaves the newer one registered. The client is told only on that
            // removal and only when tell is set.
            if (!SESSIONS.remove(player, this) || !tell) return;
            ServerPlayer sharer = level.getServer().getPlayerList().getPlayer(player);
            // The sharer may have left the server.
            if (sharer != null) Network.sendToPlayer(sharer, new LiveInputStateS2CPacket(pos, false, ""));
        }
    }
}

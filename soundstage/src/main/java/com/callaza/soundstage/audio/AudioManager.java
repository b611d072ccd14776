/*
 * Serves the server's playback: a lazily created scheduler per loaded receiver, held in
 * AudioManagerState, and the handling of players' control packets. handleControl routes share
 * actions to LiveInputSessions and then checks permissions. It records the first controller as
 * owner, applies the action to the receiver or its scheduler, and ends by syncing the scheduler's
 * metadata. tick forwards to each level's schedulers.
 */
package com.callaza.soundstage.audio;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;
import com.callaza.soundstage.util.PlayerMessage;
import com.callaza.soundstage.util.Players;
import com.callaza.soundstage.util.WorldAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The server's playback: one scheduler per receiver and the players' controls. */
public final class AudioManager {
    private static final AudioManager INSTANCE = new AudioManager();

    private AudioManager() {}

    public static AudioManager get() { return INSTANCE; }

    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) AudioManagerState.tick(level);
    }

    public static void noteController(IAudioReceiver rx, ServerPlayer player) {
        // The first player to control an unowned receiver becomes its owner.
        if (rx.getOwnerUUID() == null) rx.setOwnerUUID(player.getUUID());
    }

    public @Nullable TrackScheduler getScheduler(BlockPos pos, ServerLevel level) {
        TrackScheduler scheduler = AudioManagerState.scheduler(pos, level);
        // Returns an existing scheduler, or null when none exists and no receiver is loaded at the
        // position; otherwise it creates and registers one.
        if (scheduler != null || !(WorldAccess.blockEntityIfLoaded(level, pos) instanceof IAudioReceiver rx)) return scheduler;
        scheduler = new TrackScheduler(level, pos, rx);
        AudioManagerState.put(pos, level, scheduler);
        return scheduler;
    }

    public @Nullable TrackScheduler getOrCreatePlayer(BlockPos pos, ServerLevel level) { return getScheduler(pos, level); }

    /** Playing over a track is for its queuer, the owner or an operator. */
    public boolean mayStartPlaying(TrackScheduler scheduler, ServerPlayer player) {
        // Allowed when nothing is playing, when the player started the current track, or when the
        // receiver lets the player toggle its lock.
        return !scheduler.isPlaying() || player.getUUID().equals(scheduler.startedBy())
                || WorldAccess.blockEntityIfLoaded(Players.level(player), scheduler.pos()) instanceof IAudioReceiver rx && rx.mayToggleLock(player);
    }

    public void handleControl(BlockPos pos, SpeakerControlC2SPacket.Action action, String stringData, int intData,
            long longData, ServerPlayer player) {
        ServerLevel level = Players.level(player);
        if (action == SpeakerControlC2SPacket.Action.SHARE_START) LiveInputSessions.start(level, pos, player);
        if (action == SpeakerControlC2SPacket.Action.SHARE_STOP) LiveInputSessions.stop(player);
        // Share actions were handled above and stop here; any action also stops here when no
        // receiver is loaded.
        if (!(WorldAccess.blockEntityIfLoaded(level, pos) instanceof IAudioReceiver rx) || action.name().startsWith("SHARE")) return;
        boolean lock = action == SpeakerControlC2SPacket.Action.TOGGLE_LOCK;
        // Locking needs lock rights, while every other action needs control rights; a refusal only
        // sends an action-bar message.
        if (lock ? !rx.mayToggleLock(player) : !rx.mayControl(player)) {
            PlayerMessage.actionBar(player, Component.literal(lock ? "Only the owner or an operator can lock this receiver." : "Receiver is locked!"));
            return;
        }
        // Toggling the lock does not claim ownership.
        if (!lock) noteController(rx, player);
        // Not null here, because a loaded receiver exists at pos.
        TrackScheduler scheduler = getScheduler(pos, level);
        String source = stringData.trim();
        switch (action) {
            case QUEUE -> {
                // Blank sources or sources over 2048 characters are dropped silently, but metadata
                // is still synced below.
                if (!source.isEmpty() && source.length() <= 2048) scheduler.queue(source, player.getUUID());
            }
            // Loop mode cycles 0, 1, 2, 0.
            case CYCLE_LOOP -> rx.setLoopMode((rx.getLoopMode() + 1) % 3);
            case TOGGLE_SHUFFLE -> rx.setShuffle(!rx.isShuffle());
            case TOGGLE_LEVELLING -> rx.setLevelling(!rx.isLevelling());
            case TOGGLE_LOCK -> rx.setLocked(!rx.isLocked());
        }
        // Runs after every permitted non-share action, including one whose switch case did
        // nothing.
        scheduler.syncMetadata();
    }
}

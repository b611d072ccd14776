/*
 * Makes parrots and allays react to a speaker's playback. On the server the playing state comes
 * from the speaker's own flag when it is a receiver itself, or else from its loaded receiver. That
 * result is stored through setPlayingSynced and then announced. The client announces from the
 * speaker's synced flag.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.util.WorldAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Parrots and allays dance near a playing speaker, as near a jukebox. */
final class SpeakerDance {
    private SpeakerDance() {}

    static void serverTick(ServerLevel level, BlockPos pos, SpeakerBlockEntity speaker) {
        // An unlinked speaker, or one whose receiver is not loaded, counts as not playing.
        boolean playing = speaker instanceof IAudioReceiver ? speaker.isPlaying()
                : speaker.getReceiverPos() != null
                && WorldAccess.blockEntityIfLoaded(level, speaker.getReceiverPos()) instanceof IAudioReceiver receiver
                && receiver.isPlaying();
        speaker.setPlayingSynced(playing);
        announce(level, pos, speaker, playing);
    }

    static void clientTick(Level level, BlockPos pos, SpeakerBlockEntity speaker) {
        announce(level, pos, speaker, speaker.isPlaying());
    }

    /** While playing, and once when it stops, tells the mobs around. */
    private static void announce(Level level, BlockPos pos, SpeakerBlockEntity speaker, boolean playing) {
        // danceAnnouncing makes the stop go out once: after a false announcement the flag is
        // false, so later idle ticks return here.
        if (!playing && !speaker.danceAnnouncing) return;
        speaker.danceAnnouncing = playing;
        // Parrots within 3 blocks are told on both sides; allays within 10 blocks are told only on
        // the server.
        for (Parrot parrot : level.getEntitiesOfClass(Parrot.class, new AABB(pos).inflate(3))) parrot.setRecordPlayingNearby(pos, playing);
        if (level.isClientSide()) return;
        for (Allay allay : level.getEntitiesOfClass(Allay.class, new AABB(pos).inflate(10))) allay.setJukeboxPlaying(pos, playing);
    }
}

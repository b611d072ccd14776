/*
 * Keeps a receiver's queue of sources and loads the current one off-thread through OpenTrack. Each
 * server tick it pulls enough 20 ms PCM frames to stay LEAD_FRAMES ahead of a clock, optionally
 * levels them, encodes each to Opus and sends it with per-speaker routes to tracking players. A
 * live source, when set, is pulled instead of the track. start and startNext close whatever track,
 * video relay or pending load they replace before loading the next. When a track ends, the
 * receiver's loop mode and shuffle flag pick what follows, and persistToReceiver writes back the
 * source, its position in milliseconds and the queue for the constructor to resume.
 */
package com.callaza.soundstage.audio;

import com.callaza.soundstage.audio.video.VideoRelay;
import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.config.SoundstageConfig;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.network.AudioPacket;
import com.callaza.soundstage.network.NetworkHandler;
import com.callaza.soundstage.network.NowPlayingS2CPacket;
import com.callaza.soundstage.network.SpeakerMetadataS2CPacket;
import com.callaza.soundstage.util.PlayerMessage;
import com.callaza.soundstage.util.WorldAccess;

import dev.calbevel.armalib.platform.network.Network;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/** One receiver's queue and playback, sent each tick as 20 ms Opus frames. */
public final class TrackScheduler {
    public static final int SAMPLE_RATE = 48000;
    /**
     * 960 samples per channel at 48 kHz is one 20 ms frame; a frame array interleaves both
     * channels, so it holds 1920 shorts.
     */
    public static final int FRAME_SAMPLES = 960;
    public static final AudioFormat PCM = new AudioFormat(SAMPLE_RATE, 16, 2, true, false);
    /** Frames sent ahead, as the clients' buffer; the loop modes. */
    static final int LEAD_FRAMES = 10, LOOP_ALL = 1, LOOP_ONE = 2;
    /**
     * Shared by every scheduler, so entry ids stay unique across receivers and across restores.
     */
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Daemon threads, so workers blocked on decoding do not keep the JVM running; VideoRelay runs
     * its decoder here.
     */
    public static final Executor WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Soundstage worker");
        t.setDaemon(true);
        return t;
    });

    /** A source of 20 ms frames of 48 kHz stereo. */
    public interface FrameSource {
        /** The next frame, or {@code null} when none is ready. */
        short @Nullable [] next();

        /**
         * Together with next returning null, this tells a stall, where tick waits, apart from the
         * real end of the source.
         */
        boolean ended();

        default void close() {}
    }

    /** A queued source; {@code queuedBy} is {@code null} after a load. */
    record Entry(long id, String source, @Nullable UUID queuedBy) {}

    private final ServerLevel level;
    private final BlockPos pos;
    private final List<Entry> queue = new ArrayList<>();
    private final Random random = new Random();
    /**
     * One encoder per scheduler at 128 kb/s; its state carries from frame to frame and is reset
     * whenever a new stream starts.
     */
    private final OpusEncoder encoder = encoder(128_000);
    private @Nullable Entry current;
    private @Nullable CompletableFuture<OpenTrack> loading;
    private @Nullable OpenTrack track;
    private @Nullable VideoRelay video;
    private @Nullable FrameSource live;
    private String liveTitle = "";
    /**
     * trackFrames counts the current track's frames including the skipped start, resumeFrames is
     * the skip to apply once loading finishes, sequence numbers audio packets, and clockFrames
     * counts frames sent since the clock restarted.
     */
    private long resumeFrames, trackFrames, sequence, clockFrames;
    private int clockTicks;
    /**
     * Set once a packet has gone out after the last end marker, so each stream gets exactly one
     * end marker.
     */
    private boolean sending;
    private List<BlockPos> speakers = List.of();
    /**
     * Levelling's smoothed RMS level; 0 means nothing measured yet for this track.
     */
    private float envelope;

    /**
     * The stored position is in milliseconds, because persistToReceiver writes trackFrames * 20,
     * so dividing by 20 gives frames: 65000 ms resumes at frame 3250. Restored entries get fresh
     * ids and no queuer.
     */
    TrackScheduler(ServerLevel level, BlockPos pos, IAudioReceiver rx) {
        this.level = level;
        this.pos = pos.immutable();
        for (String source : rx.getQueueData()) queue.add(new Entry(IDS.incrementAndGet(), source, null));
        if (rx.getCurrentTrackData().isEmpty()) startNext();
        else start(new Entry(IDS.incrementAndGet(), rx.getCurrentTrackData(), null), rx.getCurrentTrackPosition() / 20);
    }

    public static OpusEncoder encoder(int bitrate) {
        try {
            OpusEncoder encoder = new OpusEncoder(SAMPLE_RATE, 2, OpusApplication.OPUS_APPLICATION_AUDIO);
            encoder.setBitrate(bitrate);
            return encoder;
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public static OpusDecoder decoder() {
        try {
            return new OpusDecoder(SAMPLE_RATE, 2);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The 1500-byte buffer is cut to the length the encoder reports; the frame must hold
     * FRAME_SAMPLES per channel, interleaved. Returns null if Opus rejects the frame, and tick
     * then skips that frame.
     */
    public static byte @Nullable [] encode(OpusEncoder encoder, short[] frame) {
        byte[] out = new byte[1500];
        try {
            return Arrays.copyOf(out, encoder.encode(frame, 0, FRAME_SAMPLES, out, 0, out.length));
        } catch (OpusException e) {
            return null;
        }
    }

    /**
     * Yields either a full 1920-short frame or null; runtime errors from malformed packets are
     * caught as well.
     */
    public static short @Nullable [] decode(OpusDecoder decoder, byte[] opus) {
        short[] pcm = new short[FRAME_SAMPLES * 2];
        try {
            decoder.decode(opus, 0, opus.length, pcm, 0, FRAME_SAMPLES, false);
            return pcm;
        } catch (OpusException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Null when the chunk is unloaded or the block is no longer a receiver, and each caller then
     * skips its work.
     */
    private @Nullable IAudioReceiver receiver() {
        return WorldAccess.blockEntityIfLoaded(level, pos) instanceof IAudioReceiver rx ? rx : null;
    }

    public boolean isPlaying() { return current != null || live != null; }

    BlockPos pos() { return pos; }

    @Nullable UUID startedBy() { return current == null ? null : current.queuedBy(); }

    public @Nullable VideoRelay videoRelay() { return video; }

    public String nowPlaying() { return live != null ? liveTitle : current == null ? "" : title(current.source()); }

    /**
     * With no current entry the new one starts at once, even while a live source is playing;
     * otherwise it waits its turn.
     */
    public void queue(String source, @Nullable UUID queuedBy) {
        queue.add(new Entry(IDS.incrementAndGet(), source, queuedBy));
        if (current == null) startNext();
        syncMetadata();
    }

    public void removeEntry(long entryId) { if (take(entryId) != null) syncMetadata(); }

    public void clearQueue() {
        queue.clear();
        syncMetadata();
    }

    /**
     * The target is clamped after the entry is removed, so moving within a three-entry queue to
     * index 10 lands at index 2, the end.
     */
    public void moveEntry(long entryId, int targetIndex) {
        Entry entry = take(entryId);
        if (entry == null) return;
        queue.add(Mth.clamp(targetIndex, 0, queue.size()), entry);
        syncMetadata();
    }

    /**
     * Replaces the current entry, which is dropped rather than put back in the queue.
     */
    public void playNow(long entryId) {
        Entry entry = take(entryId);
        if (entry == null) return;
        start(entry, 0);
        syncMetadata();
    }

    /**
     * While live is set it is pulled instead of the track, which stays open and unadvanced and
     * resumes when live ends. Passing the same source again only updates the title.
     */
    public void playLive(FrameSource source, String title) {
        if (live != null && live != source) live.close();
        live = source;
        liveTitle = title;
        updatePlaying();
        announce(title);
        syncMetadata();
    }

    /**
     * Returns null when no entry has the id; removing null then leaves the queue unchanged.
     */
    private @Nullable Entry take(long entryId) {
        Entry entry = queue.stream().filter(e -> e.id() == entryId).findFirst().orElse(null);
        queue.remove(entry);
        return entry;
    }

    /**
     * Shuffle picks a random index, otherwise the head is taken; an empty queue closes the track
     * and clears current.
     */
    private void startNext() {
        IAudioReceiver rx = receiver();
        if (!queue.isEmpty()) {
            start(queue.remove(rx != null && rx.isShuffle() ? random.nextInt(queue.size()) : 0), 0);
            return;
        }
        closeTrack();
        current = null;
        updatePlaying();
    }

    /**
     * Resetting envelope restarts levelling for the new track. The load is asynchronous, and
     * source() picks up the result on a later tick.
     */
    private void start(Entry entry, long skipFrames) {
        closeTrack();
        current = entry;
        trackFrames = resumeFrames = skipFrames;
        envelope = 0;
        loading = OpenTrack.load(entry.source());
        updatePlaying();
    }

    /**
     * A load still in flight is closed once it completes, so a track that finishes opening after
     * being replaced still gets closed.
     */
    private void closeTrack() {
        if (track != null) track.close();
        if (video != null) video.close();
        if (loading != null) loading.thenAccept(OpenTrack::close);
        track = null;
        video = null;
        loading = null;
    }

    /**
     * Loops because a failed load calls startNext, whose new load may already be done. On success
     * the track skips resumeFrames and a video relay starts at the same point in milliseconds; on
     * failure the queuer, if online, sees the reason and the next entry starts.
     */
    private @Nullable FrameSource source() {
        while (loading != null && loading.isDone()) {
            CompletableFuture<OpenTrack> done = loading;
            loading = null;
            Entry entry = current;
            try {
                track = done.join();
                track.skipFrames(resumeFrames);
                if (track.video != null) video = new VideoRelay(level, pos, track.video, resumeFrames * 20);
                announce(title(entry.source()));
            } catch (CompletionException | IOException e) {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.queuedBy());
                if (player != null) PlayerMessage.actionBar(player, Component.literal("Cannot play " + title(entry.source()) + ": " + OpenTrack.reason(e)));
                startNext();
            }
        }
        return live != null ? live : track;
    }

    /**
     * Sends frames until clockFrames reaches due, which rises about 2.5 frames per tick, so 20
     * ticks carry the 50 frames of one second, plus a lead of LEAD_FRAMES.
     */
    void tick() {
        IAudioReceiver rx = receiver();
        if (rx == null) return;
        FrameSource source = source();
        // With nothing to play the clock restarts, so the next source sends its lead again first;
        // the end marker goes out once.
        if (source == null) {
            clockTicks = 0;
            clockFrames = 0;
            if (sending) sendEnd();
            return;
        }
        speakers = List.copyOf(rx.getSpeakers());
        // Tick 1 gives 1*5/2+10 = 12, tick 2 gives 15 and tick 3 gives 17 after integer halving,
        // so the first tick fills the lead and later ticks alternate between 2 and 3 frames.
        long due = ++clockTicks * 5L / 2 + LEAD_FRAMES;
        List<AudioPacket.Route> routes = new ArrayList<>();
        // Speakers that aren't loaded fall back to mono, no delay and the default range; volume is
        // scaled by the receiver's 0..200 setting, so 200 doubles it.
        for (BlockPos at : speakers) {
            SpeakerBlockEntity speaker = WorldAccess.blockEntityIfLoaded(level, at) instanceof SpeakerBlockEntity s ? s : null;
            routes.add(new AudioPacket.Route(at, SpeakerAudience.channel(level, at, speaker == null ? ChannelMode.MONO : speaker.getChannelMode()),
                    SpeakerAudience.volume(level, at) * rx.getVolume() / 100, speaker == null ? 0 : speaker.getDelayFrames(),
                    speaker == null ? SpeakerBlockEntity.DEFAULT_RANGE : speaker.getRange()));
        }
        while (clockFrames < due && source != null) {
            short[] frame = source.next();
            if (frame == null) {
                // On a stall the clock jumps to due instead of catching up later, so a slow source
                // loses time rather than sending a burst of frames.
                if (!source.ended()) {
                    clockFrames = due;
                } else if (source == live) {
                    live.close();
                    live = null;
                    updatePlaying();
                } else {
                    // Loop one restarts the same entry, while loop all puts it back at the end of
                    // the queue before moving on.
                    Entry done = current;
                    closeTrack();
                    if (rx.getLoopMode() == LOOP_ONE) {
                        start(done, 0);
                    } else {
                        if (rx.getLoopMode() == LOOP_ALL) queue.add(done);
                        startNext();
                    }
                    syncMetadata();
                }
                // After an end the loop carries on with the new source, which is null while a new
                // track loads; after a stall clockFrames already equals due, so the loop stops.
                source = source.ended() ? source() : null;
                continue;
            }
            // Only track frames advance trackFrames, so a live interlude moves neither the saved
            // position nor the video.
            if (source == track) trackFrames++;
            if (rx.isLevelling()) level(frame);
            // A stream that starts after an end marker begins from a fresh encoder state.
            if (!sending) encoder.resetState();
            byte[] opus = encode(encoder, frame);
            if (opus != null) {
                sending = true;
                NetworkHandler.sendToTracking(level, pos, speakers, new AudioPacket(pos, sequence++, opus, routes));
            }
            clockFrames++;
        }
        // Clients play LEAD_FRAMES behind what was sent, so the video time subtracts that lead:
        // trackFrames 500 gives 490 * 20 = 9800 ms.
        if (video != null) video.tick((trackFrames - LEAD_FRAMES) * 20);
    }

    /**
     * An empty payload with no routes, reusing the next sequence number without advancing it,
     * marks the end of the stream.
     */
    private void sendEnd() {
        sending = false;
        NetworkHandler.sendToTracking(level, pos, speakers, new AudioPacket(pos, sequence, new byte[0], List.of()));
    }

    /**
     * Normalises RMS to 0..1 and smooths it, rising at 0.3 and falling at 0.05 per frame, then
     * applies a gain of 0.15 / envelope clamped to 0.25..8: an envelope of 0.05 gives 3, and 0.01
     * would give 15 but is held at 8. Near-silence below 1e-4 is left alone.
     */
    private void level(short[] frame) {
        double sum = 0;
        for (short s : frame) sum += (double) s * s;
        float rms = (float) (Math.sqrt(sum / frame.length) / 32768);
        envelope = envelope == 0 ? rms : envelope + (rms - envelope) * (rms > envelope ? 0.3f : 0.05f);
        if (envelope < 1e-4f) return;
        float gain = Mth.clamp(0.15f / envelope, 0.25f, 8f);
        for (int i = 0; i < frame.length; i++) frame[i] = (short) Mth.clamp(Math.round(frame[i] * gain), -32768, 32767);
    }

    private void updatePlaying() {
        IAudioReceiver rx = receiver();
        if (rx != null) rx.setPlaying(isPlaying());
    }

    public void syncMetadata() {
        IAudioReceiver rx = receiver();
        if (rx != null) NetworkHandler.sendMetadataToTracking(level, pos, metadata(rx));
    }

    /**
     * Titles and ids are parallel lists in queue order.
     */
    SpeakerMetadataS2CPacket metadata(IAudioReceiver rx) {
        return new SpeakerMetadataS2CPacket(pos, nowPlaying(), queue.stream().map(e -> title(e.source())).toList(),
                queue.stream().map(Entry::id).toList(), rx.getLoopMode(), rx.isShuffle(), rx.isLocked(), rx.isLevelling(),
                SoundstageConfig.enableMediaFolder());
    }

    /**
     * Only sources are stored, so entry ids and queuers are not kept across a reload.
     */
    public void persistToReceiver() {
        IAudioReceiver rx = receiver();
        if (rx == null) return;
        rx.setCurrentTrackData(current == null ? "" : current.source());
        rx.setCurrentTrackPosition(current == null ? 0 : trackFrames * 20);
        rx.setQueueData(queue.stream().map(Entry::source).toList());
    }

    /**
     * The queue is kept; only the track, its loading, the video and the live source end.
     */
    void stop() {
        closeTrack();
        if (live != null) live.close();
        live = null;
        current = null;
        if (sending) sendEnd();
    }

    private void announce(String title) {
        NowPlayingS2CPacket packet = new NowPlayingS2CPacket(pos, title, "", "");
        for (ServerPlayer player : MetadataViewers.of(level, pos)) Network.sendToPlayer(player, packet);
    }

    /**
     * Strips a media: prefix, or else any query or fragment, and keeps the last path segment, so
     * media:mix.ogg gives mix.ogg. If that segment is empty, as with a trailing slash, the whole
     * source is returned.
     */
    static String title(String source) {
        String path = source.startsWith("media:") ? source.substring(6) : source.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? source : name;
    }
}

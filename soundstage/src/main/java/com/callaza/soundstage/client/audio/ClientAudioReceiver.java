/*
 * Buffers one receiver's decoded audio on the client and fans it out to its speakers. accept
 * decodes each packet and stores the stereo frame in the ring under its sequence number. It then
 * creates, replaces or retunes a StreamingSoundInstance for each route and stops speakers the
 * packet no longer names. tick trims the ring and stops everything once the stream has ended and
 * drained, or once packets stop arriving. Render code reads levels from the ring at a sequence
 * latched once per render frame. accept, tick, stop and removeSpeaker share this object's lock.
 */
package com.callaza.soundstage.client.audio;

import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.network.AudioPacket;

import io.github.jaredmdobson.concentus.OpusDecoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/** One receiver's audio on the client. */
public class ClientAudioReceiver {
    /**
     * HISTORY is how many frames are kept behind the heard position, MAX_FRAMES caps the ring, and
     * TIMEOUT_TICKS is how many ticks without a packet stop the receiver.
     */
    private static final int HISTORY = 40, MAX_FRAMES = 250, TIMEOUT_TICKS = 40;
    /**
     * Shared by every receiver; each increment invalidates every receiver's latched sequence at
     * once.
     */
    private static volatile long renderFrame;

    /** Decoded stereo frames by sequence. */
    public final ConcurrentSkipListMap<Long, short[]> ring = new ConcurrentSkipListMap<>();
    /**
     * One stream per speaker position.
     */
    public final Map<BlockPos, StreamingSoundInstance> streams = new ConcurrentHashMap<>();
    private final OpusDecoder decoder = TrackScheduler.decoder();
    private boolean ended, stopped;
    private int idleTicks;
    /**
     * Starts at -1 while renderFrame starts at 0, so the first call always computes a value.
     */
    private long latchedFrame = -1;
    private double latched;

    public static void endRenderFrame() { renderFrame++; }

    synchronized boolean accept(AudioPacket packet) {
        if (stopped) return false;
        idleTicks = 0;
        // An end packet carries no audio, so pcm stays null and nothing is stored; ended lets tick
        // stop once the streams drain. A failed decode also returns here.
        ended = packet.isEnd();
        short[] pcm = ended ? null : TrackScheduler.decode(decoder, packet.opus());
        if (pcm == null) return true;
        ring.put(packet.sequence(), pcm);
        for (AudioPacket.Route route : packet.routes()) {
            StreamingSoundInstance stream = streams.get(route.pos());
            // Channel, delay and range fix a stream's origin and its positional sound, so a change
            // to any of them needs a new stream; volume alone is updated in place.
            if (stream == null || !stream.matches(route)) {
                if (stream != null) stream.stop();
                stream = new StreamingSoundInstance(this, route, packet.sequence());
                streams.put(route.pos(), stream);
            }
            stream.setVolume(route.volume());
            stream.write(pcm);
        }
        // Any speaker the latest packet doesn't route to is stopped; removing from a
        // ConcurrentHashMap key set during iteration is allowed.
        for (BlockPos pos : streams.keySet()) {
            if (packet.routes().stream().noneMatch(route -> route.pos().equals(pos))) removeSpeaker(pos);
        }
        return true;
    }

    synchronized boolean tick() {
        if (stopped) return false;
        // Drops frames more than HISTORY behind the furthest heard position, e.g. heard 1000.4
        // floors to 1000 and keys below 960 are cleared. With no streams, heardNow is -1 and only
        // keys below -41 go.
        ring.headMap((long) Math.floor(heardNow()) - HISTORY).clear();
        while (ring.size() > MAX_FRAMES) ring.pollFirstEntry();
        // && binds tighter than ||. The receiver stops when it has ended and every stream has
        // drained, or after more than 40 ticks without accept resetting idleTicks. allMatch on no
        // streams is true, so an ended receiver with no speakers stops at once.
        if (ended && streams.values().stream().allMatch(StreamingSoundInstance::drained) || ++idleTicks > TIMEOUT_TICKS) stop();
        return !stopped;
    }

    synchronized void stop() {
        stopped = true;
        streams.values().forEach(StreamingSoundInstance::stop);
        streams.clear();
        ring.clear();
    }

    synchronized void removeSpeaker(BlockPos speakerPos) {
        StreamingSoundInstance stream = streams.remove(speakerPos);
        if (stream != null) stream.stop();
    }

    /**
     * The stream furthest along wins; -1 when there are none.
     */
    private double heardNow() {
        return streams.values().stream().mapToDouble(StreamingSoundInstance::heardPosition).max().orElse(-1);
    }

    /** The frame heard, fixed until {@link #endRenderFrame()}. */
    public double audibleSequenceThisFrame() {
        // The value is computed once per render frame and clamped to the newest buffered sequence,
        // so it never points past the ring; an empty ring falls back to heardNow.
        if (latchedFrame != renderFrame) {
            Map.Entry<Long, short[]> newest = ring.lastEntry();
            latched = newest == null ? heardNow() : Math.min(heardNow(), newest.getKey());
            latchedFrame = renderFrame;
        }
        return latched;
    }

    /**
     * floor picks the frame containing the position; a missing frame reads as level 0.
     */
    public float sampleLeftLevel(double audible) { return StreamingSoundInstance.level(ring.get((long) Math.floor(audible)), ChannelMode.LEFT); }

    public float sampleRightLevel(double audible) { return StreamingSoundInstance.level(ring.get((long) Math.floor(audible)), ChannelMode.RIGHT); }

    public float tubeGlow() {
        double audible = audibleSequenceThisFrame();
        float sum = 0;
        // Averages the louder channel over the current frame and the four before it.
        for (int back = 0; back < 5; back++) sum += Math.max(sampleLeftLevel(audible - back), sampleRightLevel(audible - back));
        // Maps an average of 0..1 onto 0.2..1.0, e.g. 0.5 gives 0.6.
        return 0.2f + 0.8f * sum / 5;
    }

    /**
     * Zero until the glow reaches 0.6, then rising linearly to 1 at full glow, e.g. glow 0.8 gives
     * 0.5.
     */
    public float tubeRedness() { return Mth.clamp((tubeGlow() - 0.6f) / 0.4f, 0f, 1f); }
}

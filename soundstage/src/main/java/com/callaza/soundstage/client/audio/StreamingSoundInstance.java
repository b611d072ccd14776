/*
 * Plays one speaker's channel of a receiver's stereo stream as a positional mono sound. The
 * constructor fills the feed with silence for the route's delay. write then takes the left, right
 * or mixed channel of each stereo frame. Samples written minus those still buffered give the heard
 * position in receiver sequence numbers. The receiver uses that position to trim its ring, and
 * visuals use it to look up frames.
 */
package com.callaza.soundstage.client.audio;

import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.network.AudioPacket;

import dev.calbevel.armalib.audio.client.StreamedSound;
import dev.calbevel.armalib.audio.pcm.PcmFeed;
import dev.calbevel.armalib.audio.pcm.PcmFormat;

import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/** One speaker playing its channel, as a {@link StreamedSound}. */
public class StreamingSoundInstance {
    private static final int FRAME = TrackScheduler.FRAME_SAMPLES;

    private final ClientAudioReceiver receiver;
    private final AudioPacket.Route route;
    private final PcmFeed feed = new PcmFeed(new PcmFormat(TrackScheduler.SAMPLE_RATE, 1), 2000);
    private final StreamedSound sound;
    /** The receiver frame at this stream's start. */
    private final long origin;
    /**
     * Samples the feed reported written, including the leading silence.
     */
    private long written;

    StreamingSoundInstance(ClientAudioReceiver receiver, AudioPacket.Route route, long firstSequence) {
        this.receiver = receiver;
        this.route = route;
        // The delay's silence plays before the first frame, so that frame starts delayFrames
        // later, e.g. first sequence 500 with delay 3 gives origin 497.
        origin = firstSequence - route.delayFrames();
        // Volume percent becomes 0..1; range is at least 1.
        sound = StreamedSound.positional(feed, SoundSource.RECORDS, route.pos().getCenter(), route.volume() / 100f, Math.max(1, route.range()));
        written = feed.write(new short[route.delayFrames() * FRAME], 0, route.delayFrames() * FRAME);
        sound.play();
    }

    public StreamedSound sound() { return sound; }

    boolean matches(AudioPacket.Route other) {
        // Volume isn't compared because setVolume can change it in place.
        return route.channel() == other.channel() && route.delayFrames() == other.delayFrames() && route.range() == other.range();
    }

    void setVolume(int volumePercent) { sound.setVolume(volumePercent / 100f); }

    void write(short[] stereo) {
        short[] mono = new short[FRAME];
        for (int i = 0; i < FRAME; i++) mono[i] = sample(stereo, i, route.channel());
        written += feed.write(mono, 0, FRAME);
    }

    /**
     * E.g. origin 497, ten frames written and four still buffered gives 497 + 6 = 503.
     */
    double heardPosition() { return origin + (written - feed.available()) / (double) FRAME; }

    /**
     * True once the feed holds no unplayed samples.
     */
    boolean drained() { return feed.available() == 0; }

    void stop() { sound.stopPlaying(); }

    private static short sample(short[] stereo, int i, ChannelMode channel) {
        // Stereo frames interleave left and right. Any other mode averages the pair in int
        // arithmetic, so the sum can't overflow a short before halving.
        return (short) (channel == ChannelMode.LEFT ? stereo[2 * i] : channel == ChannelMode.RIGHT ? stereo[2 * i + 1] : (stereo[2 * i] + stereo[2 * i + 1]) / 2);
    }

    static float level(short @Nullable [] frame, ChannelMode channel) {
        if (frame == null) return 0;
        double sum = 0;
        for (int i = 0; i < FRAME; i++) sum += Math.pow(sample(frame, i, channel), 2);
        // An RMS level where the factor 2 lets a full-scale sine reach about 1, clamped to 1.
        return (float) Math.min(1, Math.sqrt(2 * sum / FRAME) / 32768);
    }

    /**
     * The speaker hears receiver frames delayFrames late, so the lookup is shifted back by the
     * delay.
     */
    private short[] frame(double audible) { return receiver.ring.get((long) Math.floor(audible - route.delayFrames())); }

    public float sampleExcursion(double audible) {
        short[] frame = frame(audible);
        double at = audible - route.delayFrames();
        // The fractional part picks the sample inside the frame, e.g. x.5 picks sample FRAME / 2,
        // clamped to the last sample.
        return frame == null ? 0 : sample(frame, Math.min(FRAME - 1, (int) ((at - Math.floor(at)) * FRAME)), route.channel()) / 32768f;
    }

    public float sampleLevel(double audible) { return level(frame(audible), route.channel()); }

    public float peakLevel(double audible, int holdFrames) {
        float peak = 0;
        // The highest level over the current frame and holdFrames frames before it.
        for (int back = 0; back <= holdFrames; back++) peak = Math.max(peak, sampleLevel(audible - back));
        return peak;
    }
}

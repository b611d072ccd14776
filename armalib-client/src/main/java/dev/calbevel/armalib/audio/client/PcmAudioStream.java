package dev.calbevel.armalib.audio.client;

import dev.calbevel.armalib.audio.pcm.PcmFeed;
import dev.calbevel.armalib.audio.pcm.PcmFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/** Hands a {@link PcmFeed}'s samples to the sound engine: silence while it runs dry, the end once it is released. */
public final class PcmAudioStream implements AudioStream {
    private final PcmFeed feed;

    public PcmAudioStream(PcmFeed feed) {
        this.feed = feed;
    }

    @Override
    public AudioFormat getFormat() {
        // Signed, little-endian 16-bit, which matches the byte order read() writes samples in.
        return new AudioFormat(feed.format().sampleRate(), 16, feed.format().channels(), true, false);
    }

    /** Up to {@code size} bytes of little-endian 16-bit PCM in whole frames, or one tick of silence; null at the end. */
    @Override
    public ByteBuffer read(int size) {
        // A null buffer tells the engine the stream has ended, so releasing the feed stops the
        // voice.
        if (feed.isReleased()) return null;
        PcmFormat format = feed.format();
        // Rounds the byte request down to whole frames, but never below one frame; for example,
        // 1000 bytes in stereo gives 250 frames, or 500 samples.
        int wanted = Math.max(1, size / (2 * format.channels())) * format.channels();
        short[] samples = new short[wanted];
        int n = feed.read(samples, 0, wanted);
        ByteBuffer out;
        if (n == 0) {
            // Direct buffers start zero-filled, so this is silence: a twentieth of a second of
            // frames, capped at the request (8000 Hz stereo gives 800 samples).
            out = ByteBuffer.allocateDirect(Math.min(wanted, Math.max(1, format.sampleRate() / 20) * format.channels()) * 2);
        } else {
            out = ByteBuffer.allocateDirect(n * 2).order(ByteOrder.LITTLE_ENDIAN);
            out.asShortBuffer().put(samples, 0, n);
        }
        return out;
    }

    /** The engine is done with the voice, so the producer is told to stop. */
    @Override
    public void close() { feed.release(); }
}

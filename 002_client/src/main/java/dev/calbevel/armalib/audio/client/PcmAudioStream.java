package dev.calbevel.armalib.audio.client;

import dev.calbevel.armalib.audio.pcm.PcmFeed;
import dev.calbevel.armalib.audio.pcm.PcmFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * Hands a {@link PcmFeed}'s samples to the sound engine as they arrive: a short silence while the
 * feed runs dry, so the voice is not starved, and the end of the stream once it is released.
 */
public final class PcmAudioStream implements AudioStream {
    /** The silence given on an underrun: one tick of audio, so latency does not build up. */
    private static final int UNDERRUN_DIVISOR = 20;

    private final PcmFeed feed;
    private short[] scratch = new short[0];

    public PcmAudioStream(PcmFeed feed) {
        this.feed = feed;
    }

    @Override
    public AudioFormat getFormat() {
        PcmFormat format = feed.format();
        return new AudioFormat(format.sampleRate(), 16, format.channels(), true, false);
    }

    /** Up to {@code size} bytes of little-endian 16-bit PCM in whole frames; null at the end. */
    @Override
    public ByteBuffer read(int size) {
        PcmFormat format = feed.format();
        if (feed.isReleased()) return null;
        int wanted = Math.max(1, size / (2 * format.channels())) * format.channels();
        if (scratch.length < wanted) scratch = new short[wanted];
        int n = feed.read(scratch, 0, wanted);
        if (n == 0) {
            n = Math.min(wanted, Math.max(1, format.sampleRate() / UNDERRUN_DIVISOR) * format.channels());
            Arrays.fill(scratch, 0, n, (short) 0);
        }
        ByteBuffer out = ByteBuffer.allocateDirect(n * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) {
            out.putShort(scratch[i]);
        }
        return out.flip();
    }

    /** The engine is done with the voice, so the producer is told to stop. */
    @Override
    public void close() {
        feed.release();
    }
}

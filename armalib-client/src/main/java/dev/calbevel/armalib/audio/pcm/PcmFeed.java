package dev.calbevel.armalib.audio.pcm;

/** A bounded queue of PCM from a producer to a player; once released it takes and gives no more, ending the voice. */
public final class PcmFeed {
    private final PcmFormat format;
    private final short[] ring;
    private int head;
    private int size;
    /**
     * Volatile because release() takes no lock, so a release on any thread is seen by the next
     * read or write.
     */
    private volatile boolean released;

    /** A feed holding at most {@code bufferMillis} of audio. */
    public PcmFeed(PcmFormat format, int bufferMillis) {
        this.format = format;
        // Capacity in samples: rate times milliseconds over 1000 frames (in long, so it cannot
        // overflow), at least one, times channels; 8000 Hz, 1000 ms, stereo gives 16000.
        this.ring = new short[Math.max(1, (int) ((long) format.sampleRate() * bufferMillis / 1000)) * format.channels()];
    }

    public PcmFormat format() { return format; }

    /** Queues whole frames of interleaved samples; returns how many samples fit (0 once released). */
    public synchronized int write(short[] samples, int offset, int length) {
        // Limited by free space and rounded down to whole frames; the samples that do not fit are
        // left for the caller to write again.
        int n = frames(Math.min(length, ring.length - size));
        // New samples go after the last queued one, wrapping round the ring.
        for (int i = 0; i < n; i++) ring[(head + size + i) % ring.length] = samples[offset + i];
        size += n;
        return n;
    }

    /** Takes up to {@code length} queued samples in whole frames; returns how many (0 once released). */
    public synchronized int read(short[] out, int offset, int length) {
        int n = frames(Math.min(length, size));
        for (int i = 0; i < n; i++) out[offset + i] = ring[(head + i) % ring.length];
        head = (head + n) % ring.length;
        size -= n;
        return n;
    }

    /** {@code samples} rounded down to whole frames; none once released. */
    private int frames(int samples) {
        return released ? 0 : samples - samples % format.channels();
    }

    /** The samples queued and not yet read. */
    public synchronized int available() { return size; }

    /** Ends the feed: the producer's writes are refused and the voice playing it stops. */
    public void release() { released = true; }

    public boolean isReleased() { return released; }
}

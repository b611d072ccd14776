/*
 * Opens a Java Sound capture line in TrackScheduler.PCM format and cuts its bytes into whole
 * frames. open picks a capture mixer by name, or the default line when no name is given. read is
 * meant to be polled: it takes only what the line already holds and keeps a partial frame in the
 * buffer across calls, returning a frame only once it is full.
 */
package com.callaza.soundstage.client.audio;

import com.callaza.soundstage.audio.TrackScheduler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import org.jetbrains.annotations.Nullable;

/** Capture devices through Java Sound, read in 20 ms frames. */
public final class LiveInputCapture {
    private static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, TrackScheduler.PCM);
    /**
     * Four bytes per sample position: two 16-bit values each, which read turns into FRAME_BYTES /
     * 2 shorts.
     */
    private static final int FRAME_BYTES = TrackScheduler.FRAME_SAMPLES * 4;

    private final TargetDataLine line;
    private final byte[] buffer = new byte[FRAME_BYTES];
    /**
     * Bytes of the current frame already read, carried between calls.
     */
    private int filled;

    private LiveInputCapture(TargetDataLine line) { this.line = line; }

    /**
     * Only mixers that can supply a line in the PCM format count as devices.
     */
    private static Stream<Mixer.Info> capturing() {
        return Arrays.stream(AudioSystem.getMixerInfo()).filter(info -> AudioSystem.getMixer(info).isLineSupported(LINE));
    }

    /**
     * Several mixers can share a name, so names are deduplicated and open takes the first match.
     */
    public static Collection<String> devices() { return capturing().map(Mixer.Info::getName).distinct().toList(); }

    static LiveInputCapture open(@Nullable String device) throws LineUnavailableException {
        Mixer.Info info = capturing().filter(i -> i.getName().equals(device)).findFirst().orElse(null);
        // A null device means the default line; a named device that isn't found fails and doesn't
        // fall back to the default.
        if (device != null && info == null) throw new LineUnavailableException(device + " is not connected");
        TargetDataLine line = (TargetDataLine) (info == null ? AudioSystem.getLine(LINE) : AudioSystem.getMixer(info).getLine(LINE));
        // The line's buffer holds ten frames.
        line.open(TrackScheduler.PCM, FRAME_BYTES * 10);
        line.start();
        return new LiveInputCapture(line);
    }

    short @Nullable [] read() {
        // Reads only what is available, so the call never blocks. & ~3 rounds down to whole 4-byte
        // sample positions, e.g. 1027 available becomes 1024.
        for (int n; filled < FRAME_BYTES && (n = Math.min(FRAME_BYTES - filled, line.available()) & ~3) > 0; ) {
            int read = line.read(buffer, filled, n);
            if (read <= 0) break;
            filled += read;
        }
        // A partial frame stays in the buffer for the next call.
        if (filled < FRAME_BYTES) return null;
        filled = 0;
        short[] frame = new short[FRAME_BYTES / 2];
        // The bytes are decoded as little-endian 16-bit samples.
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(frame);
        return frame;
    }

    boolean lost() { return !line.isOpen(); }

    void close() { line.close(); }
}

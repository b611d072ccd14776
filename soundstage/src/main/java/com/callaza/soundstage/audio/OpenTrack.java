/*
 * Opens a playback source and reads it as 20 ms frames of 48 kHz 16-bit stereo. load accepts a
 * media: name in the configured folder, opened at once, or an http(s) address, fetched in full on
 * TrackScheduler's workers. Both paths return a future; failures become failed futures, which
 * reason turns into a message. decode converts any readable format to TrackScheduler.PCM, and next
 * then serves fixed-size frames until fewer than one sample remains.
 */
package com.callaza.soundstage.audio;

import com.callaza.soundstage.audio.video.VideoRelay;
import com.callaza.soundstage.config.SoundstageConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jetbrains.annotations.Nullable;

/** A source decoded to 48 kHz 16-bit stereo, read in 20 ms frames. */
final class OpenTrack implements TrackScheduler.FrameSource {
    /**
     * A frame is FRAME_SAMPLES x 2 channels x 2 bytes; fetched bodies are capped at 64 MiB.
     */
    private static final int FRAME_BYTES = TrackScheduler.FRAME_SAMPLES * 4, MAX_FETCH_BYTES = 64 << 20;

    private final AudioInputStream in;
    private final byte[] bytes = new byte[FRAME_BYTES];
    private boolean ended;
    @Nullable Path video;

    private OpenTrack(AudioInputStream in) { this.in = in; }

    /** Opens a media-folder file at once, a web address in the background. */
    static CompletableFuture<OpenTrack> load(String source) {
        if (!source.startsWith("media:")) {
            // Only http or https addresses are accepted, matched case-insensitively.
            if (!source.matches("(?i)https?://.+")) return CompletableFuture.failedFuture(new IOException("not a media file or web address"));
            return CompletableFuture.supplyAsync(() -> {
                try {
                    URLConnection connection = URI.create(source).toURL().openConnection();
                    connection.setConnectTimeout(10_000);
                    connection.setReadTimeout(10_000);
                    byte[] data;
                    try (InputStream body = connection.getInputStream()) {
                        // Reads one byte past the cap, so an oversize body is detected without
                        // reading all of it.
                        data = body.readNBytes(MAX_FETCH_BYTES + 1);
                    }
                    if (data.length > MAX_FETCH_BYTES) throw new IOException("too large");
                    return decode(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
                } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
                    // Checked exceptions are wrapped so the future completes exceptionally.
                    throw new CompletionException(e);
                }
            }, TrackScheduler.WORKERS);
        }
        try {
            Path folder = SoundstageConfig.mediaFolder().toAbsolutePath().normalize();
            // substring(6) strips the "media:" prefix.
            Path file = folder.resolve(source.substring(6)).normalize();
            if (!SoundstageConfig.enableMediaFolder()) throw new IOException("the media folder is disabled");
            // After normalizing, the file must sit directly in the media folder, so ".." paths and
            // subfolders are rejected.
            if (!folder.equals(file.getParent()) || !Files.isRegularFile(file)) throw new IOException("no such media file");
            if (!VideoRelay.isVideo(file)) return CompletableFuture.completedFuture(decode(AudioSystem.getAudioInputStream(file.toFile())));
            // For a video, its soundtrack is decoded and the file is kept as video.
            OpenTrack track = decode(VideoRelay.soundtrack(file));
            track.video = file;
            return CompletableFuture.completedFuture(track);
        } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static OpenTrack decode(AudioInputStream raw) throws IOException {
        AudioFormat f = raw.getFormat();
        try {
            // Converts in two steps: first to signed little-endian 16-bit with the source's own
            // rate and channels, then to the target PCM format.
            return new OpenTrack(AudioSystem.getAudioInputStream(TrackScheduler.PCM, AudioSystem.getAudioInputStream(new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false), raw)));
        } catch (IllegalArgumentException e) {
            // Closes the source when a conversion is unsupported, then rethrows.
            raw.close();
            throw e;
        }
    }

    static String reason(Throwable error) {
        // Unwraps the CompletionException from the background fetch so the real cause is reported.
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        return cause instanceof UnsupportedAudioFileException ? "not a WAV, AIFF, AU, MP3 or Ogg Vorbis file"
                : cause.getMessage() == null ? cause.toString() : cause.getMessage();
    }

    /**
     * skipNBytes throws EOFException if the stream is shorter than the skip.
     */
    void skipFrames(long frames) throws IOException { in.skipNBytes(frames * FRAME_BYTES); }

    @Override
    public short @Nullable [] next() {
        int n;
        try {
            // Once ended, the stream is not read again; a read error counts as the end.
            n = ended ? 0 : in.readNBytes(bytes, 0, FRAME_BYTES);
        } catch (IOException e) {
            n = 0;
        }
        // Fewer than 4 bytes cannot hold one stereo sample. A short last read still becomes a full
        // frame: for example, n = 1000 fills 500 shorts and leaves the rest zero, which is
        // silence.
        ended = n < 4;
        if (ended) return null;
        short[] frame = new short[TrackScheduler.FRAME_SAMPLES * 2];
        ByteBuffer.wrap(bytes, 0, n).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(frame, 0, n / 2);
        return frame;
    }

    @Override
    public boolean ended() { return ended; }

    @Override
    public void close() {
        ended = true;
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}

package dev.calbevel.armalib.audio.pcm;

/** The layout of a feed's PCM: signed 16-bit samples, interleaved by channel. */
public record PcmFormat(int sampleRate, int channels) {
    public PcmFormat {
        if (sampleRate <= 0 || channels <= 0) {
            throw new IllegalArgumentException(sampleRate + " Hz, " + channels + " channels");
        }
    }
}

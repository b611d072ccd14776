package dev.calbevel.armalib.audio.pcm;

/** The layout of a feed's PCM: signed 16-bit samples, interleaved by channel. */
public record PcmFormat(int sampleRate, int channels) {}

/*
 * Lets a subclass supply a sound's audio as an AudioStream future from code rather than from the
 * sound's file. getStream forwards its three arguments unchanged to openStream, so a subclass only
 * implements openStream.
 */
package dev.calbevel.armalib.audio.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A tickable sound whose audio comes from {@link #openStream} rather than a sound file. */
public abstract class StreamSoundInstance extends AbstractTickableSoundInstance {
    protected StreamSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        super(event, source, random);
    }

    /**
     * Returns the stream to play; buffers, sound and looping arrive as getStream received them, so
     * an implementation that builds its own stream may ignore them.
     */
    protected abstract CompletableFuture<AudioStream> openStream(SoundBufferLibrary buffers, Sound sound, boolean looping);

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
        return openStream(buffers, sound, looping);
    }
}

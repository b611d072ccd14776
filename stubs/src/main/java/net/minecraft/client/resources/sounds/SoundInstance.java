// Stand-in for Minecraft's SoundInstance.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }
    WeighedSoundEvents resolve(SoundManager manager);
    Sound getSound();
    boolean isLooping();
    /**
     * Abstract here; Minecraft's default asks the buffer library for the sound's stream.
     */
    CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping);
    enum Attenuation { NONE, LINEAR }
}

// Stand-in for Minecraft's AbstractTickableSoundInstance (and AbstractSoundInstance).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected Sound sound;
    protected float volume, pitch;
    protected double x, y, z;
    protected boolean looping, relative;
    protected int delay;
    protected Attenuation attenuation;
    private boolean stopped;
    /**
     * Ignores its arguments, unlike Minecraft, which stores the event's location, the source and
     * the random.
     */
    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {}
    public abstract void tick();
    @Override public Sound getSound() { return sound; }
    @Override public boolean isLooping() { return looping; }
    public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; looping = false; }
}

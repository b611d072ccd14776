package dev.calbevel.armalib.audio.client;

import dev.calbevel.armalib.audio.pcm.PcmFeed;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.phys.Vec3;

/**
 * A {@link StreamSoundInstance} whose audio is a {@link PcmFeed} rather than a {@code .ogg} on
 * disk: the feed is both the stream source and the lifecycle handle, so {@link #stopPlaying()}
 * and a released feed both stop the voice.
 */
public final class StreamedSound extends StreamSoundInstance {

    public static final Identifier STREAM = Identifier.fromNamespaceAndPath("armalib_audio", "stream");

    private final PcmFeed feed;
    private final int attenuationDistance;

    private StreamedSound(PcmFeed feed, SoundSource source, float volume, boolean linear, Vec3 at, int attenuationDistance) {
        super(SoundEvent.createVariableRangeEvent(STREAM), source, SoundInstance.createUnseededRandom());
        this.feed = feed;
        this.attenuationDistance = attenuationDistance;
        this.volume = volume;
        this.pitch = 1.0F;
        this.looping = false;
        this.delay = 0;
        // Non-positional voices sit relative to the listener at the origin with no falloff, so
        // their volume is the same wherever the listener is.
        this.relative = !linear;
        this.attenuation = linear ? Attenuation.LINEAR : Attenuation.NONE;
        this.x = at.x;
        this.y = at.y;
        this.z = at.z;
    }

    /**
     * A stream placed at a world position, falling off linearly over {@code attenuationDistance}
     * blocks.
     *
     * @throws IllegalArgumentException unless the feed is mono, or if {@code attenuationDistance}
     *         is below 1
     */
    public static StreamedSound positional(PcmFeed feed, SoundSource category, Vec3 at, float volume, int attenuationDistance) {
        if (feed.format().channels() != 1) {
            throw new IllegalArgumentException(
                "a positional sound needs a mono feed; OpenAL plays stereo sources unplaced");
        }
        if (attenuationDistance < 1) {
            throw new IllegalArgumentException("attenuation distance " + attenuationDistance);
        }
        return new StreamedSound(feed, category, volume, true, at, attenuationDistance);
    }

    /** A non-positional stream: the same volume wherever the listener is. */
    public static StreamedSound nonPositional(PcmFeed feed, SoundSource category, float volume) {
        // Attenuation is NONE here, so this 16 still goes into the Sound but causes no falloff.
        return new StreamedSound(feed, category, volume, false, Vec3.ZERO, 16);
    }

    public PcmFeed feed() {
        return feed;
    }

    /** Plays this instance on the client thread. */
    public void play() {
        Minecraft mc = Minecraft.getInstance();
        // The queued play may run after this method returns.
        mc.execute(() -> mc.getSoundManager().play(this));
    }

    /** Releases the feed and stops the voice on the client thread. */
    public void stopPlaying() {
        // The feed is released at once on the calling thread, and the stop only runs later on the
        // client thread. tick() ends the voice as soon as it sees the released feed.
        feed.release();
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.getSoundManager().stop(this));
    }

    /** Moves the voice to a new position. */
    public void moveTo(Vec3 at) {
        this.x = at.x;
        this.y = at.y;
        this.z = at.z;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Ends the voice once its feed is released. */
    public void tick() {
        if (feed.isReleased()) stop();
    }

    public boolean canStartSilent() {
        // Lets the voice start even when its computed volume is zero.
        return true;
    }

    public WeighedSoundEvents resolve(SoundManager engine) {
        // The Sound is built here rather than looked up by STREAM. The stream flag is true so
        // openStream supplies the audio, and attenuationDistance sets the linear falloff range.
        this.sound = new Sound(STREAM, ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1, Sound.Type.SOUND_EVENT,
            true, false, attenuationDistance);

        WeighedSoundEvents result = new WeighedSoundEvents(STREAM, null);
        result.addSound(this.sound);
        return result;
    }

    /** Opens a new stream reading from the feed. */
    @Override
    protected CompletableFuture<AudioStream> openStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
        // Nothing needs loading, so the future is already complete. Each call opens a new stream
        // over the same feed.
        return CompletableFuture.completedFuture(new PcmAudioStream(feed));
    }
}

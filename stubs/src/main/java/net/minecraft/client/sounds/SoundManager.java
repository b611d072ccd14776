// Stand-in for Minecraft's SoundManager and its OpenAL engine: plays instances by pulling their streams' PCM each client tick, records it, and can write it to WAV files.
package net.minecraft.client.sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    public static final String WAV_DIR_PROPERTY = "stubs.sound.wavDir";
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");
    private static final int QUEUED_BUFFERS = 4;

    private final SoundBufferLibrary buffers = new SoundBufferLibrary();
    private final Map<SoundInstance, Voice> playing = new IdentityHashMap<>();
    private final Map<SoundInstance, Voice> heard = new IdentityHashMap<>();
    private int written;

    private static final class Voice {
        final SoundInstance instance;
        final CompletableFuture<AudioStream> opening;
        final ByteArrayOutputStream pulled = new ByteArrayOutputStream();
        final Deque<Integer> queue = new ArrayDeque<>();
        AudioStream stream;
        AudioFormat format;
        int delay;
        boolean streamEnded;

        Voice(SoundInstance instance, CompletableFuture<AudioStream> opening) {
            this.instance = instance;
            this.opening = opening;
            this.delay = instance.getDelay();
        }
    }

    public WeighedSoundEvents getSoundEvent(Identifier id) {
        return null;
    }

    public void play(SoundInstance instance) {
        if (!instance.canPlaySound() || playing.containsKey(instance)) return;
        WeighedSoundEvents events = instance.resolve(this);
        Sound sound = instance.getSound();
        if (events == null || sound == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", instance.getIdentifier());
            return;
        }
        if (instance.getVolume() == 0.0F && !instance.canStartSilent()) return;
        Voice voice = new Voice(instance, instance.getStream(buffers, sound, instance.isLooping()));
        playing.put(instance, voice);
        heard.put(instance, voice);
    }

    public boolean isActive(SoundInstance instance) {
        return playing.containsKey(instance);
    }

    public void stop(SoundInstance instance) {
        Voice voice = playing.get(instance);
        if (voice != null) end(voice);
    }

    public byte[] pulled(SoundInstance instance) {
        Voice voice = heard.get(instance);
        return voice == null ? null : voice.pulled.toByteArray();
    }

    public AudioFormat pulledFormat(SoundInstance instance) {
        Voice voice = heard.get(instance);
        return voice == null ? null : voice.format;
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (Voice voice : List.copyOf(playing.values())) {
            if (voice.instance instanceof TickableSoundInstance tickable) {
                if (tickable.canPlaySound()) tickable.tick();
                if (tickable.isStopped()) {
                    end(voice);
                    continue;
                }
            }
            try {
                advance(voice);
            } catch (Exception e) {
                LOGGER.warn("Sound {} failed", voice.instance.getIdentifier(), e);
                end(voice);
            }
        }
    }

    private void advance(Voice voice) throws IOException {
        if (voice.delay > 0) {
            voice.delay--;
            return;
        }
        if (voice.stream == null) {
            if (!voice.opening.isDone()) return;
            voice.stream = voice.opening.join();
            voice.format = voice.stream.getFormat();
            pump(voice, QUEUED_BUFFERS);
        } else {
            int frame = voice.format.getFrameSize();
            int toPlay = Math.max(1, Math.round(voice.format.getSampleRate() / 20)) * frame;
            int processed = 0;
            while (toPlay > 0 && !voice.queue.isEmpty()) {
                int head = voice.queue.poll();
                if (head > toPlay) {
                    voice.queue.push(head - toPlay);
                    toPlay = 0;
                } else {
                    toPlay -= head;
                    processed++;
                }
            }
            pump(voice, processed);
        }
        if (voice.queue.isEmpty()) end(voice);
    }

    private void pump(Voice voice, int count) throws IOException {
        int size = (int) voice.format.getSampleRate() * voice.format.getFrameSize();
        for (int i = 0; i < count && !voice.streamEnded; i++) {
            ByteBuffer buffer = voice.stream.read(size);
            if (buffer == null) {
                voice.streamEnded = true;
            } else if (buffer.hasRemaining()) {
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                voice.pulled.write(bytes);
                voice.queue.add(bytes.length);
            }
        }
    }

    private void end(Voice voice) {
        playing.remove(voice.instance);
        if (voice.stream == null) {
            voice.opening.thenAccept(SoundManager::close);
            return;
        }
        close(voice.stream);
        String dir = System.getProperty(WAV_DIR_PROPERTY);
        if (dir != null) writeWav(voice, new File(dir));
    }

    private void writeWav(Voice voice, File dir) {
        Identifier id = voice.instance.getIdentifier();
        File file = new File(dir, id.getNamespace() + "_" + id.getPath().replace('/', '_') + "-" + (++written) + ".wav");
        byte[] pcm = voice.pulled.toByteArray();
        try (AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), voice.format,
                pcm.length / voice.format.getFrameSize())) {
            dir.mkdirs();
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
        } catch (IOException e) {
            LOGGER.warn("Could not write {}", file, e);
        }
    }

    private static void close(AudioStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            LOGGER.warn("Could not close a sound stream", e);
        }
    }
}

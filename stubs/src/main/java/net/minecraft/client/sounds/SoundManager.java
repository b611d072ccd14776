// Stand-in for Minecraft's SoundManager and OpenAL.
package net.minecraft.client.sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final Map<SoundInstance, Voice> voices = new IdentityHashMap<>();
    /**
     * Decodes only, with no audio output; Minecraft plays the sound through OpenAL.
     */
    public void play(SoundInstance instance) { if (isActive(instance)) return; instance.resolve(this); voices.put(instance, new Voice(instance)); }
    public boolean isActive(SoundInstance instance) { return voices.containsKey(instance) && voices.get(instance).playing; }
    public void stop(SoundInstance instance) { if (isActive(instance)) voices.get(instance).end(); }
    public byte[] pulled(SoundInstance instance) { return voices.get(instance).pulled.toByteArray(); }
    public AudioFormat pulledFormat(SoundInstance instance) { return voices.get(instance).format; }
    public void tick() {
        for (Voice voice : voices.values().stream().filter(v -> v.playing).toList()) {
            try {
                voice.tick();
            } catch (IOException e) { voice.end(); }
        }
    }
    private static final class Voice {
        final SoundInstance instance;
        final CompletableFuture<AudioStream> opening;
        final ByteArrayOutputStream pulled = new ByteArrayOutputStream();
        final Deque<Integer> queue = new ArrayDeque<>();
        AudioStream stream;
        AudioFormat format;
        boolean playing = true, streamEnded;
        Voice(SoundInstance instance) {
            this.instance = instance;
            opening = instance.getStream(new SoundBufferLibrary(), instance.getSound(), instance.isLooping());
        }
        void tick() throws IOException {
            if (instance instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) { end(); return; }
            }
            int refill = 0;
            if (stream == null) {
                if (!opening.isDone()) return;
                stream = opening.join();
                format = stream.getFormat();
                refill = 4;
            } else {
                // Imitates playback by consuming a twentieth of a second of bytes per tick and
                // refilling one buffer for each used up; 44100 Hz with 4-byte frames gives 2205
                // frames, 8820 bytes.
                int toPlay = Math.max(1, Math.round(format.getSampleRate() / 20)) * format.getFrameSize();
                for (int head; toPlay > 0 && !queue.isEmpty(); toPlay -= head) { if ((head = queue.poll()) > toPlay) queue.push(head - toPlay); else refill++; }
            }
            for (; refill > 0 && !streamEnded; refill--) {
                var buffer = stream.read((int) format.getSampleRate() * format.getFrameSize());
                streamEnded = buffer == null;
                if (streamEnded || !buffer.hasRemaining()) continue;
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                pulled.writeBytes(bytes);
                queue.add(bytes.length);
            }
            if (queue.isEmpty()) end();
        }
        void end() {
            playing = false;
            try {
                if (opening.getNow(null) != null) opening.join().close();
                // Also dumps the decoded bytes as a WAV file when the stubs.sound.wavDir property
                // names a directory.
                String dir = System.getProperty("stubs.sound.wavDir");
                if (dir != null && format != null) {
                    byte[] bytes = pulled.toByteArray();
                    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format,
                            bytes.length / format.getFrameSize()), AudioFileFormat.Type.WAVE,
                            new File(dir, "voice-" + System.identityHashCode(instance) + ".wav"));
                }
            } catch (IOException ignored) {}
        }
    }
}

/*
 * Plays a stereo feed through a non-positional streamed sound across client ticks. It checks that
 * the engine reads the feed in the feed's own rate, channel count and byte order, and that
 * releasing the feed stops the sound and refuses further writes. It also checks that a positional
 * sound rejects both a stereo feed and a mono feed whose last argument is 0.
 */
package dev.calbevel.armalib.audio.client;

import dev.calbevel.armalib.audio.pcm.PcmFeed;
import dev.calbevel.armalib.audio.pcm.PcmFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StreamedSoundTest {
    @Test
    void feedIsPulledInItsFormatUntilReleasedAndPositionalNeedsMono() {
        Host.start();
        var mc = Minecraft.getInstance();
        var sounds = mc.getSoundManager();
        // At 8000 Hz over 1000 ms the ring holds 8000 frames, which is 16000 samples, so the six
        // samples written next, three frames, all fit.
        var feed = new PcmFeed(new PcmFormat(8000, 2), 1000);
        short[] pcm = {1, -1, 2, -2, 3, -3};
        feed.write(pcm, 0, pcm.length);
        var sound = StreamedSound.nonPositional(feed, SoundSource.RECORDS, 1.0F);
        sound.play();
        mc.tick();
        mc.tick();
        assertTrue(sounds.isActive(sound));
        assertEquals(8000, sounds.pulledFormat(sound).getSampleRate());
        assertEquals(2, sounds.pulledFormat(sound).getChannels());
        // The pulled bytes are read as little-endian shorts, so each written sample must come back
        // in the same order with nothing lost or reordered.
        var pulled = ByteBuffer.wrap(sounds.pulled(sound)).order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : pcm) assertEquals(sample, pulled.getShort());
        feed.release();
        mc.tick();
        assertFalse(sounds.isActive(sound));
        // Once the feed is released, frames() yields zero, so this write stores nothing and
        // returns 0.
        assertEquals(0, feed.write(pcm, 0, pcm.length));
        // The feed here is stereo, so the call must throw even with a nonzero last argument. The
        // next call pairs a mono feed with 0 to show that this argument is checked as well.
        assertThrows(IllegalArgumentException.class, () -> StreamedSound.positional(feed, SoundSource.RECORDS,
                Vec3.ZERO, 1.0F, 16));
        assertThrows(IllegalArgumentException.class, () -> StreamedSound.positional(
                new PcmFeed(new PcmFormat(8000, 1), 100), SoundSource.RECORDS, Vec3.ZERO, 1.0F, 0));
    }
}

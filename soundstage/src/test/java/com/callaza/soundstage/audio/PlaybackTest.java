/*
 * Playback tests that write test tones into the media folder and queue them with client control
 * and queue-op packets. They tick the host and measure the samples each client stream handed to
 * the sound manager. Each test first clears client decoder state and starts a new host. The public
 * helpers media and wav also serve the screen video tests.
 */
package com.callaza.soundstage.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callaza.soundstage.block.PartyBoxBlockEntity;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.audio.ClientAudioReceiver;
import com.callaza.soundstage.client.audio.StreamingSoundInstance;
import com.callaza.soundstage.client.gui.MediaBrowseScreen;
import com.callaza.soundstage.config.SoundstageConfig;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.core.video.MediaListing;
import com.callaza.soundstage.network.QueueOpC2SPacket;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;
import com.callaza.soundstage.network.SpeakerControlC2SPacket.Action;
import com.callaza.soundstage.registry.ModBlocks;

import dev.calbevel.armalib.platform.client.ClientNetwork;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A queued source played to the speakers around, the queue and its rules, the media browser. */
public class PlaybackTest {
    /**
     * LEFT and RIGHT flank RX three blocks east and west; BOX is a party box six blocks south.
     */
    static final BlockPos RX = new BlockPos(0, 64, 0), LEFT = new BlockPos(3, 64, 0), RIGHT = new BlockPos(-3, 64, 0), BOX = new BlockPos(0, 64, 6);
    final Minecraft mc = Minecraft.getInstance();
    Host host;

    @BeforeEach
    void start() {
        // Cleared before the host starts so that no client receiver from an earlier test remains.
        AudioDecoder.clear();
        host = Host.start();
        host.player().setPos(0.5, 64, 2.5);
    }

    /** The media folder, made for the run when missing. */
    public static Path media() throws IOException {
        Path dir = SoundstageConfig.mediaFolder();
        // deleteOnExit runs in reverse order of registration, so files registered later go first
        // and the directory, deletable only when empty, goes last.
        if (Files.notExists(dir)) Files.createDirectories(dir).toFile().deleteOnExit();
        return dir;
    }

    /** A media file of a 500 Hz tone left and a 3 kHz one right; its source. */
    public static String wav(String name, double seconds, double amp) throws IOException {
        // Frames at 48 kHz: 1 s gives 48000 frames, each holding two 16-bit samples, so 192000
        // bytes.
        int n = (int) (48000 * seconds);
        ByteBuffer pcm = ByteBuffer.allocate(n * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Left steps π/48 per frame, a 96-frame period or 500 Hz; right steps π/8, a 16-frame
        // period or 3000 Hz; amp 0.4 peaks near 13107.
        for (int i = 0; i < n; i++) pcm.putShort((short) (amp * 32767 * Math.sin(i * Math.PI / 48))).putShort((short) (amp * 32767 * Math.sin(i * Math.PI / 8)));
        var file = media().resolve(name).toFile();
        // Signed, little-endian 16-bit stereo to match the buffer; the length is counted in
        // frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), new AudioFormat(48000, 16, 2, true, false), n), AudioFileFormat.Type.WAVE, file);
        file.deleteOnExit();
        return "media:" + name;
    }

    /**
     * Places the block with flag 3, updating neighbours and clients, and casts its entity to the
     * caller's type.
     */
    @SuppressWarnings("unchecked")
    <T> T place(BlockPos pos, Supplier<Block> block) {
        host.serverLevel().setBlock(pos, block.get().defaultBlockState(), 3);
        return (T) host.serverLevel().getBlockEntity(pos);
    }

    /** A receiver with a speaker playing its left channel and one its right. */
    ReceiverBlockEntity receiver() {
        ReceiverBlockEntity rx = place(RX, ModBlocks.RECEIVER_BLOCK);
        for (BlockPos pos : List.of(LEFT, RIGHT)) {
            SpeakerBlockEntity speaker = place(pos, ModBlocks.SPEAKER_BLOCK);
            speaker.setReceiverPos(RX);
            // pos == LEFT compares identity, which holds because the loop walks the same
            // constants.
            speaker.setChannelMode(pos == LEFT ? ChannelMode.LEFT : ChannelMode.RIGHT);
            // Both sides record the link: the speaker its receiver, and the receiver its speaker.
            rx.addSpeaker(pos);
        }
        host.tick(4);
        return rx;
    }

    void control(BlockPos pos, Action action, String data) {
        ClientNetwork.sendToServer(new SpeakerControlC2SPacket(pos, action, data, 0));
        host.tick();
    }

    void op(QueueOpC2SPacket.Action action, long id) {
        ClientNetwork.sendToServer(new QueueOpC2SPacket(BOX, action, id, 0));
        host.tick();
    }

    TrackScheduler scheduler(BlockPos pos) { return AudioManagerState.scheduler(pos, host.serverLevel()); }

    short[] heard(StreamingSoundInstance stream) {
        // The sound manager's pulled bytes for this stream, read as little-endian 16-bit samples.
        byte[] bytes = mc.getSoundManager().pulled(stream.sound());
        short[] out = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    /** The share of a tone of {@code hz} in 20 ms heard 0.5 s after the sound began. */
    static double tone(short[] heard, double hz) {
        // Starts 0.5 s (24000 samples) ahead and advances until the sample 24000 back reaches
        // 2000, so the window opens half a second after the sound first gets loud.
        int i = 24000;
        while (Math.abs(heard[i - 24000]) < 2000) i++;
        double re = 0, im = 0, all = 0;
        // 960 samples is 20 ms; hz·i·π/24000 equals 2π·hz·i/48000, so the sums correlate the
        // signal with a tone of hz.
        for (int end = i + 960; i < end; i++) {
            re += heard[i] * Math.cos(hz * i * Math.PI / 24000);
            im += heard[i] * Math.sin(hz * i * Math.PI / 24000);
            all += (double) heard[i] * heard[i];
        }
        // For a pure tone of amplitude A over whole cycles, re²+im² ≈ (480A)² and all ≈ 480A², so
        // the ratio is 1; 500 Hz fits 10 cycles in the window, 3000 Hz fits 60.
        return (re * re + im * im) / 480 / all;
    }

    @Test
    void playsEachChannelInRangeUntilTheQueueEnds() throws Exception {
        ReceiverBlockEntity rx = receiver();
        PartyBoxBlockEntity box = place(BOX, ModBlocks.PARTY_BOX_BLOCK);
        control(RX, Action.QUEUE, wav("t-tone.wav", 1, 0.4));
        control(BOX, Action.QUEUE, "media:t-tone.wav");
        host.tick(3);
        assertTrue(rx.isPlaying() && box.isPlaying());
        var streams = AudioDecoder.getReceiver(RX).streams;
        StreamingSoundInstance left = streams.get(LEFT), right = streams.get(RIGHT), party = AudioDecoder.getReceiver(BOX).streams.get(BOX);
        host.tick(40);
        // After 40 more ticks both have finished and the client receiver is gone.
        assertTrue(!rx.isPlaying() && !box.isPlaying() && AudioDecoder.getReceiver(RX) == null);
        short[] mono = heard(party);
        // Each routed speaker hears only its own tone, above 0.9; the party box mixes two equal
        // tones at about half the power each, hence the 0.4 bound.
        assertTrue(tone(heard(left), 500) > 0.9 && tone(heard(right), 3000) > 0.9 && tone(mono, 500) > 0.4 && tone(mono, 3000) > 0.4);
        // At z = 60 the player is out of range: RX plays on the server, but the client makes no
        // receiver.
        host.player().setPos(0.5, 64, 60);
        host.tick(4);
        control(RX, Action.QUEUE, "media:t-tone.wav");
        host.tick(5);
        assertTrue(rx.isPlaying() && AudioDecoder.getReceiver(RX) == null);
    }

    @Test
    void playsAnMp3AndAVideosSoundtrackAtTheirPitch() throws Exception {
        receiver();
        for (String name : List.of("song.mp3", "clip.mp4")) {
            Path file = media().resolve("t-" + name);
            // The bundled files must carry a 440 Hz tone, so a wrong decoding rate would shift it
            // off.
            Files.copy(PlaybackTest.class.getResourceAsStream("/" + name), file, StandardCopyOption.REPLACE_EXISTING);
            file.toFile().deleteOnExit();
            control(RX, Action.QUEUE, "media:t-" + name);
            host.tick(3);
            StreamingSoundInstance left = AudioDecoder.getReceiver(RX).streams.get(LEFT);
            host.tick(40);
            assertTrue(tone(heard(left), 440) > 0.9, name);
        }
    }

    @Test
    void queueOpsActByIdUnderTheOwnershipRule() throws Exception {
        PartyBoxBlockEntity box = place(BOX, ModBlocks.PARTY_BOX_BLOCK);
        // The box belongs to someone else, so the player is not its owner.
        box.setOwnerUUID(UUID.randomUUID());
        TrackScheduler scheduler = AudioManager.get().getScheduler(BOX, host.serverLevel());
        // Queued straight on the scheduler, this 2 s track plays, so the three short ones wait.
        scheduler.queue(wav("t-a.wav", 2, 0.3), null);
        for (String name : List.of("t-b.wav", "t-c.wav", "t-d.wav")) control(BOX, Action.QUEUE, wav(name, 0.2, 0.3));
        List<Long> ids = scheduler.metadata(box).queueIds;
        op(QueueOpC2SPacket.Action.MOVE, ids.get(2));
        op(QueueOpC2SPacket.Action.REMOVE, ids.get(0));
        // MOVE of d's id puts d first (d, b, c), then REMOVE of b's id leaves d, c.
        assertEquals(List.of("t-d.wav", "t-c.wav"), scheduler.metadata(box).queue);
        // PLAY_NOW is refused for a non-owner, so t-a keeps playing; permission level 2 lets the
        // same request through.
        op(QueueOpC2SPacket.Action.PLAY_NOW, ids.get(2));
        assertEquals("t-a.wav", scheduler.nowPlaying());
        host.player().setPermissionLevel(2);
        op(QueueOpC2SPacket.Action.PLAY_NOW, ids.get(2));
        assertEquals("t-d.wav", scheduler.nowPlaying());
        op(QueueOpC2SPacket.Action.CLEAR, 0);
        control(BOX, Action.CYCLE_LOOP, "");
        control(BOX, Action.TOGGLE_SHUFFLE, "");
        var meta = scheduler.metadata(box);
        // After CLEAR the queue is empty, loop mode is 1 after one CYCLE_LOOP, and shuffle is on.
        assertTrue(meta.queue.isEmpty() && meta.loopMode == 1 && meta.shuffle);
        host.tick(30);
        // With loop mode 1, t-d is still the track 30 ticks on, past its 0.2 s length.
        assertEquals("t-d.wav", scheduler.nowPlaying());
    }

    @Test
    void levellingAndLock() throws Exception {
        ReceiverBlockEntity rx = receiver();
        control(RX, Action.TOGGLE_LEVELLING, "");
        control(RX, Action.QUEUE, wav("t-quiet.wav", 1, 0.02));
        host.tick(3);
        StreamingSoundInstance stream = AudioDecoder.getReceiver(RX).streams.get(LEFT);
        host.tick(30);
        short[] heard = heard(stream);
        double sum = 0;
        // Mean power over samples 24000 to 36000, a quarter second starting at 0.5 s.
        for (int i = 24000; i < 36000; i++) sum += (double) heard[i] * heard[i];
        // The input RMS is 0.02 · 32767 / √2, about 463; levelling must lift it past four times
        // that, about 1854.
        assertTrue(Math.sqrt(sum / 12000) > 4 * 0.02 * 32767 / Math.sqrt(2));
        rx.setOwnerUUID(UUID.randomUUID());
        rx.setLocked(true);
        // Under another owner's lock, both the lock toggle and the queue request are refused with
        // the locked message.
        control(RX, Action.TOGGLE_LOCK, "");
        control(RX, Action.QUEUE, "media:t-quiet.wav");
        assertTrue(rx.isLocked() && !rx.isPlaying() && host.player().actionBar().getString().equals("Receiver is locked!"));
        rx.setOwnerUUID(host.player().getUUID());
        // Once the player owns it, the toggle unlocks, and levelling stays on.
        control(RX, Action.TOGGLE_LOCK, "");
        assertTrue(!rx.isLocked() && rx.isLevelling());
    }

    @Test
    void trackStartIsAnnouncedWithTheMetadata() throws Exception {
        PartyBoxBlockEntity box = place(BOX, ModBlocks.PARTY_BOX_BLOCK);
        control(BOX, Action.QUEUE, wav("t-tone.wav", 1, 0.4));
        host.tick(3);
        // The track name shows in the client GUI as soon as the track starts.
        assertTrue(mc.extractGui().texts().contains("t-tone.wav") && scheduler(BOX).metadata(box).mediaFolderEnabled);
    }

    @Test
    void unreadableSkippedAndSavedBoxResumes() throws Exception {
        PartyBoxBlockEntity box = place(BOX, ModBlocks.PARTY_BOX_BLOCK);
        Files.writeString(media().resolve("t-bad.wav"), "not audio").toFile().deleteOnExit();
        control(BOX, Action.QUEUE, "media:t-bad.wav");
        // Queued behind the unreadable file, which must be skipped with a message.
        control(BOX, Action.QUEUE, wav("t-long.wav", 6, 0.3));
        while (box.getCurrentTrackPosition() == 0) host.tick();
        assertTrue(host.player().actionBar().getString().startsWith("Cannot play t-bad.wav"));
        long position = box.getCurrentTrackPosition();
        // Saved mid-track, removed, and rebuilt from the tag as a new entity.
        var saved = box.saveCustomOnly(host.serverLevel().registryAccess());
        host.serverLevel().removeBlockEntity(BOX);
        PartyBoxBlockEntity loaded = new PartyBoxBlockEntity(BOX, box.getBlockState());
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, host.serverLevel().registryAccess(), saved));
        host.serverLevel().setBlockEntity(loaded);
        host.tick();
        scheduler(BOX).persistToReceiver();
        assertEquals("t-long.wav", scheduler(BOX).nowPlaying());
        // With delta 250, the restored position must lie between position and position + 500.
        assertEquals(position + 250, loaded.getCurrentTrackPosition(), 250);
        host.serverLevel().setBlock(BOX, Blocks.AIR.defaultBlockState(), 3);
        assertNull(scheduler(BOX));
    }

    @Test
    void mediaBrowserSortsCapsAndFilters() throws Exception {
        Path[] files = new Path[2001];
        // Created from t-2000 down to t-0000, so sorting, not creation order, decides what shows
        // first.
        for (int i = 0; i < files.length; i++) files[i] = Files.createFile(media().resolve(String.format("t-%04d.wav", files.length - 1 - i)));
        place(BOX, ModBlocks.PARTY_BOX_BLOCK);
        mc.setScreen(new MediaBrowseScreen(BOX, null));
        host.tick(2);
        // Deleted only after the screen has had two ticks to list the folder.
        for (Path file : files) Files.delete(file);
        List<String> shown = mc.extractGui().texts();
        // The lowest name must show, along with some text containing 2000.
        assertTrue(shown.contains("t-0000.wav") && shown.stream().anyMatch(t -> t.contains("2000")));
        // Every query word must match regardless of case and order; only Beat It.wav holds both it
        // and beat.
        assertEquals(List.of("Beat It.wav"), MediaListing.filter(List.of("Beat It.wav", "beta.ogg", "it.wav"), " it BEAT"));
    }

    @Test
    void clientStopsRemovedSpeakersAndFixesTheFrame() throws Exception {
        receiver();
        control(RX, Action.QUEUE, wav("t-client.wav", 2, 0.3));
        host.tick(10);
        ClientAudioReceiver receiver = AudioDecoder.getReceiver(RX);
        StreamingSoundInstance left = receiver.streams.get(LEFT), right = receiver.streams.get(RIGHT);
        // Read once; the raw ticks below end no render frame and must leave this value unchanged.
        double audible = receiver.audibleSequenceThisFrame();
        for (int i = 0; i < 3; i++) {
            host.server().tickServer();
            LocalConnection.flush();
            mc.tick();
        }
        assertEquals(audible, receiver.audibleSequenceThisFrame());
        // Checked before each of 14 ticks, the ring must still hold the entry at the frozen
        // position.
        for (int i = 0; i < 14; i++, host.tick()) assertTrue(receiver.ring.containsKey((long) Math.floor(receiver.audibleSequenceThisFrame())));
        ClientAudioReceiver.endRenderFrame();
        // Ending a render frame lets the audible position move on.
        assertTrue(receiver.audibleSequenceThisFrame() > audible);
        host.serverLevel().setBlock(LEFT, Blocks.AIR.defaultBlockState(), 3);
        host.tick();
        // Removing the left speaker stops only its own stream.
        assertTrue(!mc.getSoundManager().isActive(left.sound()) && mc.getSoundManager().isActive(right.sound()));
        AudioDecoder.clear();
        mc.tick();
        // Clearing the decoder stops the other stream on the next client tick and drops the
        // receiver.
        assertTrue(!mc.getSoundManager().isActive(right.sound()) && AudioDecoder.getReceiver(RX) == null);
    }
}

/*
 * Drives live-input sharing end to end through the client GUI. Each test resets the static
 * LiveInputClient and decoder state, then starts a fresh host with two receivers and one speaker
 * linked to the first. From there it picks a capture device, starts and stops sharing, and checks
 * the client state, the receiver's playing flag and the on-screen texts. Capture input comes from
 * CaptureDevices: feed makes a named device present with the given PCM, and unplug takes it away.
 * Audio reaching the speaker is read back from the sound manager. The last test points the
 * soundstage.pactl property first at a failing command and then at the pactl under ../stubs/bin,
 * to check when the virtual output is created and removed.
 */
package com.callaza.soundstage.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.client.audio.LiveInputClient.State;
import com.callaza.soundstage.client.gui.AudioPlayerScreen;
import com.callaza.soundstage.registry.ModBlocks;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.sound.CaptureDevices;

/** Pick and preview a capture device, share it into a receiver, the Linux virtual output. */
class LiveInputTest {
    /**
     * RX is the receiver the speaker links to; OTHER is a second, unlinked receiver used to open a
     * share screen elsewhere; SPEAKER sits 3 blocks along x from RX.
     */
    static final BlockPos RX = new BlockPos(0, 64, 0), OTHER = new BlockPos(0, 64, 5), SPEAKER = new BlockPos(3, 64, 0);
    /**
     * PACTL is made absolute against the working directory so it can be handed both to the
     * soundstage.pactl property and to ProcessBuilder; MONITOR is the device name expected once
     * the output exists.
     */
    static final String PACTL = Path.of("../stubs/bin/pactl").toAbsolutePath().normalize().toString(), MONITOR = "Monitor of Soundstage";
    final Minecraft mc = Minecraft.getInstance();
    Host host;

    @BeforeEach
    void start() throws Exception {
        // LiveInputClient and AudioDecoder keep state between tests, so both are reset and the
        // device choice is cleared before a new host starts; otherwise a share from the previous
        // test could carry over.
        AudioDecoder.clear();
        LiveInputClient.shutdown();
        LiveInputClient.selectDevice(null);
        // Mic starts absent so each test decides when it appears; Line In is fed empty bytes so
        // the list always has a second device to switch to.
        CaptureDevices.unplug("Mic");
        CaptureDevices.feed("Line In", new byte[0]);
        host = Host.start();
        host.player().setPos(0.5, 64, 2.5);
        // Flag 3 updates neighbours and sends the change to clients, so the client level gets the
        // block entities that openShare reads later.
        for (BlockPos pos : List.of(RX, OTHER)) host.serverLevel().setBlock(pos, ModBlocks.RECEIVER_BLOCK.get().defaultBlockState(), 3);
        host.serverLevel().setBlock(SPEAKER, ModBlocks.SPEAKER_BLOCK.get().defaultBlockState(), 3);
        ((SpeakerBlockEntity) host.serverLevel().getBlockEntity(SPEAKER)).setReceiverPos(RX);
        // The link is set on both ends, speaker to receiver and receiver to speaker, before one
        // tick syncs it.
        rx().addSpeaker(SPEAKER);
        host.tick();
    }

    ReceiverBlockEntity rx() { return (ReceiverBlockEntity) host.serverLevel().getBlockEntity(RX); }

    /** {@code ms} of a tone at half of full scale, as 48 kHz stereo PCM. */
    static byte[] tone(int ms) {
        // 48 kHz stereo 16-bit is 48 × 2 × 2 = 192 bytes per ms, so tone(100) is 19200 bytes, or
        // 4800 stereo frames; each little-endian short has amplitude 16384, half of 32768, and its
        // phase follows the byte position, so left and right differ by one step.
        ByteBuffer pcm = ByteBuffer.allocate(ms * 192).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) pcm.putShort((short) (16384 * Math.sin(pcm.position() / 40.0)));
        return pcm.array();
    }

    List<String> texts() { return mc.extractGui().texts(); }

    void click(String text) {
        // The first drawn element whose text equals text exactly is clicked one pixel inside its
        // top-left corner; if no such text is drawn, orElseThrow fails the test.
        Drawn d = mc.extractGui().drawn().stream().filter(x -> text.equals(x.text())).findFirst().orElseThrow();
        mc.mouseHandler.click(d.x0() + 1, d.y0() + 1);
    }

    void openShare(BlockPos pos) {
        // The screen is built on the client-side block entity, and the Settings tab then its Share
        // button lead to the share screen.
        mc.setScreen(new AudioPlayerScreen((ReceiverBlockEntity) host.clientLevel().getBlockEntity(pos)));
        click("Settings");
        click("Share");
    }

    /** Picks the Mic on the receiver's share screen. */
    void pick() throws Exception {
        // Feeding empty bytes makes Mic present but silent, so it is listed and can be picked.
        CaptureDevices.feed("Mic", new byte[0]);
        openShare(RX);
        click("Mic");
    }

    void share() throws Exception {
        pick();
        click("Start");
        // Right after Start the client must already be STARTING; the following tick lets the start
        // be processed.
        assertEquals(State.STARTING, LiveInputClient.state());
        host.tick();
    }

    void tickUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep and a tick, about two seconds, for work that
        // finishes off the tick thread; on timeout it simply returns and the caller's next
        // assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            host.tick();
        }
    }

    @Test
    void previewAndMissingDevice() throws Exception {
        pick();
        host.tick();
        // One tick after picking, the device list shows the default entry and both fed devices.
        assertTrue(texts().containsAll(List.of("System default", "Line In", "Mic")));
        CaptureDevices.feed("Mic", tone(100));
        host.tick();
        // A tone at half of full scale must read as a preview level of 0.5 before any share has
        // started.
        assertEquals(0.5, LiveInputClient.level(), 0.01);
        CaptureDevices.unplug("Mic");
        click("Refresh");
        // Once Mic is unplugged and the list refreshed, the still-selected Mic is listed as
        // missing with a warning, and Start must leave the client idle and the receiver silent.
        assertTrue(texts().containsAll(List.of("Mic (missing)", "Mic is not connected")));
        click("Start");
        host.tick(2);
        assertTrue(LiveInputClient.state() == State.IDLE && !rx().isPlaying());
    }

    @Test
    void shareRefusedWhenLockedElsePlayedStartingCleanEachTime() throws Exception {
        // A random owner makes the player a non-owner, so with the lock on the share is refused
        // and the client falls back to IDLE.
        rx().setOwnerUUID(UUID.randomUUID());
        rx().setLocked(true);
        share();
        assertTrue(LiveInputClient.state() == State.IDLE && texts().contains("Receiver is locked!"));
        rx().setLocked(false);
        click("Start");
        host.tick();
        CaptureDevices.feed("Mic", tone(1000));
        host.tick(3);
        assertTrue(rx().isPlaying() && texts().contains("Sharing to this receiver"));
        // A peak above 3000 in the first ten frames shows the tone reached the speaker.
        assertTrue(peak(10) > 3000);
        click("Stop");
        host.tick(2);
        assertTrue(!rx().isPlaying() && LiveInputClient.state() == State.IDLE);
        // After a stop and 40 idle ticks a new share must start clean, with the first frame
        // already at the tone's 16384 amplitude, within 2000.
        host.tick(40);
        click("Start");
        host.tick();
        CaptureDevices.feed("Mic", tone(1000));
        host.tick(3);
        assertEquals(16384, peak(1), 2000);
    }

    /** The loudest sample the speaker played in the first {@code frames} frames of its stream, ten ticks on. */
    int peak(int frames) {
        // The stream is fetched before the ten ticks so the samples pulled for its sound during
        // them can be read; each frame counts as 1920 shorts, so peak(10) scans at most 19200,
        // fewer if less was pulled.
        StreamingSoundInstance stream = AudioDecoder.getReceiver(RX).streams.get(SPEAKER);
        host.tick(10);
        ShortBuffer heard = ByteBuffer.wrap(mc.getSoundManager().pulled(stream.sound())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int peak = 0;
        for (int i = 0; i < Math.min(heard.limit(), frames * 1920); i++) peak = Math.max(peak, Math.abs(heard.get(i)));
        return peak;
    }

    @Test
    void otherScreenRefreshAnotherDeviceAndDisconnect() throws Exception {
        share();
        // Closing the screen must not end the share, so the receiver still has a client-side
        // decoder while the tone plays.
        mc.setScreen(null);
        CaptureDevices.feed("Mic", tone(200));
        host.tick(2);
        assertNotNull(AudioDecoder.getReceiver(RX));
        openShare(OTHER);
        // A share screen on another receiver reports the active share by the target's coordinates.
        assertTrue(texts().contains("Sharing to the receiver at 0, 64, 0"));
        CaptureDevices.unplug("Mic");
        host.tick(2);
        // Losing the device mid-share drops the client to IDLE and reports the failure; picking
        // another device clears that message.
        assertTrue(LiveInputClient.state() == State.IDLE && texts().contains("Cannot capture from Mic"));
        click("Line In");
        assertFalse(texts().contains("Cannot capture from Mic"));
        // Re-picking Mic, feeding it and refreshing must resume sharing to RX with the receiver
        // playing.
        click("Mic");
        CaptureDevices.feed("Mic", tone(200));
        click("Refresh");
        host.tick(2);
        assertTrue(LiveInputClient.isSharingTo(RX) && rx().isPlaying());
        // Disconnecting from the world ends the share.
        mc.disconnect();
        assertEquals(State.IDLE, LiveInputClient.state());
    }

    @Test
    void linuxOutputRemovedOnlyIfOurs() throws Exception {
        try {
            // /bin/false makes the pactl call fail, so the screen puts the command on the
            // clipboard instead.
            System.setProperty("soundstage.pactl", "/bin/false");
            openShare(RX);
            click("Create output");
            tickUntil(() -> texts().contains("Could not create it: the pactl command is on your clipboard"));
            assertTrue(mc.keyboardHandler.getClipboard().startsWith("pactl load-module module-null-sink sink_name=Soundstage"));
            // With the pactl under ../stubs/bin the output is created and its monitor selected as
            // the capture device.
            System.setProperty("soundstage.pactl", PACTL);
            click("Create output");
            tickUntil(() -> MONITOR.equals(LiveInputClient.device()));
            assertTrue(texts().containsAll(List.of(MONITOR, "Soundstage output created and selected")));
            // Stopping the game removes an output this client created, so its monitor leaves the
            // device list.
            mc.stop();
            assertFalse(LiveInputCapture.devices().contains(MONITOR));
            // A sink loaded outside the mod is reported as ALREADY_THERE and must survive the next
            // stop; pactl prints the module id, which is used below to unload it.
            Process load = new ProcessBuilder(PACTL, "load-module", "module-null-sink", "sink_name=Soundstage").start();
            String module = new String(load.getInputStream().readAllBytes()).trim();
            assertEquals(LinuxShareOutput.Result.ALREADY_THERE, LinuxShareOutput.create().get());
            mc.stop();
            assertTrue(LiveInputCapture.devices().contains(MONITOR));
            new ProcessBuilder(PACTL, "unload-module", module).start().waitFor();
        } finally {
            // Cleared even when an assertion fails, so later tests do not inherit the property.
            System.clearProperty("soundstage.pactl");
        }
    }
}

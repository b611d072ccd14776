/*
 * Shares the player's capture device to a receiver. requestStart opens the capture, moves from
 * IDLE to STARTING and asks the server. The server's state packet then confirms SHARING or returns
 * to IDLE, possibly with a failure message. tick keeps the capture open while previewing or not
 * idle, drains every full frame and updates the peak level, and encodes and sends frames only
 * while SHARING. All state is static, so there is one share at a time.
 */
package com.callaza.soundstage.client.audio;

import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.network.LiveAudioC2SPacket;
import com.callaza.soundstage.network.LiveInputStateS2CPacket;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;

import dev.calbevel.armalib.platform.client.ClientNetwork;

import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.Objects;

import javax.sound.sampled.LineUnavailableException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** The client half of a live-input share. */
public final class LiveInputClient {
    public enum State { IDLE, STARTING, SHARING }

    /**
     * One encoder serves every share; requestStart resets it so no state carries over from an
     * earlier share.
     */
    private static final OpusEncoder ENCODER = TrackScheduler.encoder(96_000);
    private static State state = State.IDLE;
    /**
     * failedTarget is what retry restarts; target is the receiver of the share in progress.
     */
    private static @Nullable BlockPos target, failedTarget;
    private static @Nullable String device;
    private static boolean previewing;
    private static float level;
    private static @Nullable Component lastFailure;
    private static @Nullable LiveInputCapture capture;

    private LiveInputClient() {}

    public static State state() { return state; }

    public static @Nullable BlockPos target() { return target; }

    public static boolean isSharingTo(BlockPos receiverPos) { return state == State.SHARING && receiverPos.equals(target); }

    public static @Nullable String device() { return device; }

    public static void selectDevice(@Nullable String name) {
        // Changing device closes the capture so the next open uses the new one; the same name
        // keeps the open line.
        if (!Objects.equals(name, device)) {
            closeCapture();
            lastFailure = null;
        }
        device = name;
    }

    public static void setPreviewing(boolean on) { previewing = on; }

    public static float level() { return level; }

    public static @Nullable Component lastFailure() { return lastFailure; }

    public static void requestStart(BlockPos receiverPos) {
        lastFailure = null;
        failedTarget = null;
        // If the device can't be opened no packet is sent, and the position is kept for retry.
        if (!openCapture()) {
            fail(receiverPos.immutable());
            return;
        }
        ENCODER.resetState();
        state = State.STARTING;
        target = receiverPos.immutable();
        ClientNetwork.sendToServer(new SpeakerControlC2SPacket(target, SpeakerControlC2SPacket.Action.SHARE_START, "", 0));
    }

    public static void requestStop() {
        // The local state returns to IDLE at once without waiting for the server.
        if (target != null) ClientNetwork.sendToServer(new SpeakerControlC2SPacket(target, SpeakerControlC2SPacket.Action.SHARE_STOP, "", 0));
        state = State.IDLE;
        target = null;
    }

    public static void retry() {
        lastFailure = null;
        // Only from IDLE, so a retry can't start a second share over one in progress.
        if (failedTarget != null && state == State.IDLE) requestStart(failedTarget);
    }

    public static void onServerState(LiveInputStateS2CPacket packet) {
        // Packets for other receivers, or any packet while there is no target, are ignored.
        if (!packet.receiverPos.equals(target)) return;
        if (packet.sharing) {
            // A confirmation only promotes STARTING; IDLE stays IDLE.
            if (state == State.STARTING) state = State.SHARING;
            return;
        }
        state = State.IDLE;
        target = null;
        // An empty message is a plain stop, so it leaves nothing to retry.
        if (!packet.message.isEmpty()) {
            lastFailure = Component.literal(packet.message);
            failedTarget = packet.receiverPos;
        }
    }

    public static void tick() {
        // Nothing needs the device, so it is released.
        if (!previewing && state == State.IDLE) {
            closeCapture();
        } else if (!openCapture() || capture.lost()) {
            if (state != State.IDLE) {
                BlockPos failed = target;
                requestStop();
                fail(failed);
            }
            closeCapture();
        } else {
            // -1 marks that no frame was read this tick.
            float peak = -1;
            for (short[] frame = capture.read(); frame != null; frame = capture.read()) {
                for (short sample : frame) peak = Math.max(peak, Math.abs(sample / 32768f));
                // Frames are encoded only after the server confirms SHARING; while STARTING or
                // previewing they only feed the meter, and a null result is skipped.
                byte[] opus = state == State.SHARING ? TrackScheduler.encode(ENCODER, frame) : null;
                if (opus != null) ClientNetwork.sendToServer(new LiveAudioC2SPacket(opus));
            }
            // With no new frames the meter decays by 20% per tick, e.g. 0.5 becomes 0.4.
            level = peak >= 0 ? peak : level * 0.8f;
        }
    }

    public static void shutdown() {
        closeCapture();
        state = State.IDLE;
        target = failedTarget = null;
        lastFailure = null;
        previewing = false;
    }

    private static boolean openCapture() {
        try {
            if (capture == null) capture = LiveInputCapture.open(device);
            return true;
        } catch (LineUnavailableException | RuntimeException e) {
            return false;
        }
    }

    private static void fail(@Nullable BlockPos receiverPos) {
        failedTarget = receiverPos;
        // The message names the selected device, or the translated default-device label when none
        // is selected.
        lastFailure = Component.translatable("gui.soundstage.share.capture_failed", device != null ? device
                : Component.translatable("gui.soundstage.share.default_device").getString());
    }

    private static void closeCapture() {
        if (capture != null) capture.close();
        capture = null;
        // The meter reads zero whenever no capture is open.
        level = 0;
    }
}

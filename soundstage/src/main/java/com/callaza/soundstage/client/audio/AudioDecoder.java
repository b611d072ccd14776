/*
 * Keeps the client's audio per receiver position. Each incoming packet goes to the matching
 * ClientAudioReceiver, and a new one is created when none exists or the current one refuses the
 * packet, unless the packet is an end marker. Receivers whose tick returns false are dropped, and
 * clear stops and forgets all of them.
 */
package com.callaza.soundstage.client.audio;

import com.callaza.soundstage.network.AudioPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** The client's audio: a {@link ClientAudioReceiver} per receiver. */
public final class AudioDecoder {
    /**
     * A ConcurrentHashMap, so handlePacket and tick can use it without outside locking.
     */
    private static final Map<BlockPos, ClientAudioReceiver> RECEIVERS = new ConcurrentHashMap<>();

    private AudioDecoder() {}

    public static void handlePacket(AudioPacket packet) {
        ClientAudioReceiver receiver = RECEIVERS.get(packet.receiverPos());
        // If the current receiver refuses a packet that is not an end marker, a fresh receiver
        // replaces it and gets the packet; an end packet never creates one.
        if (receiver != null && receiver.accept(packet) || packet.isEnd()) return;
        RECEIVERS.put(packet.receiverPos(), receiver = new ClientAudioReceiver());
        receiver.accept(packet);
    }

    /**
     * Each receiver reports through tick whether to keep it; false removes it from the map.
     */
    public static void tick(Minecraft minecraft) { RECEIVERS.values().removeIf(receiver -> !receiver.tick()); }

    public static void removeSpeaker(BlockPos speakerPos) { RECEIVERS.values().forEach(receiver -> receiver.removeSpeaker(speakerPos)); }

    public static void clear() {
        RECEIVERS.values().forEach(ClientAudioReceiver::stop);
        RECEIVERS.clear();
    }

    public static @Nullable ClientAudioReceiver getReceiver(BlockPos receiverPos) { return RECEIVERS.get(receiverPos); }
}

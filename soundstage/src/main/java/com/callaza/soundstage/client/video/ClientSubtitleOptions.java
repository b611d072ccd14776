/*
 * Holds the latest subtitle-options packet per receiver position; a packet with no tracks removes
 * the entry, so get returns null when there is nothing to choose.
 */
package com.callaza.soundstage.client.video;

import com.callaza.soundstage.network.SubtitleOptionsS2CPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The subtitle tracks each receiver's video offers, and the chosen one. */
public final class ClientSubtitleOptions {
    private static final Map<BlockPos, SubtitleOptionsS2CPacket> OPTIONS = new HashMap<>();

    private ClientSubtitleOptions() {}

    public static void handle(SubtitleOptionsS2CPacket packet) {
        // Each non-empty packet replaces the whole previous entry for its receiver.
        if (packet.tracks().isEmpty()) OPTIONS.remove(packet.receiverPos());
        else OPTIONS.put(packet.receiverPos(), packet);
    }

    public static SubtitleOptionsS2CPacket get(BlockPos receiverPos) { return OPTIONS.get(receiverPos); }

    public static void clear() { OPTIONS.clear(); }
}

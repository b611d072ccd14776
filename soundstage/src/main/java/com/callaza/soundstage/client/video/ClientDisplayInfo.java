/*
 * Holds the latest display-info packet per receiver position; an empty title removes the entry, so
 * get returns null for an idle receiver.
 */
package com.callaza.soundstage.client.video;

import com.callaza.soundstage.network.DisplayInfoS2CPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** What each receiver's displays show. */
public final class ClientDisplayInfo {
    private static final Map<BlockPos, DisplayInfoS2CPacket> INFO = new HashMap<>();

    private ClientDisplayInfo() {}

    public static void handle(DisplayInfoS2CPacket packet) {
        // A later packet for the same position replaces the earlier one.
        if (packet.title().isEmpty()) INFO.remove(packet.receiverPos());
        else INFO.put(packet.receiverPos(), packet);
    }

    public static DisplayInfoS2CPacket get(BlockPos receiverPos) { return INFO.get(receiverPos); }

    public static void clear() { INFO.clear(); }
}

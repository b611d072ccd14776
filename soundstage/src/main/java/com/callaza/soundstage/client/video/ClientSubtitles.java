/*
 * Keeps each receiver's subtitle cue list and answers which cue text covers a given video time.
 * The lookup scans the list in order.
 */
package com.callaza.soundstage.client.video;

import com.callaza.soundstage.network.SubtitlePacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The subtitle cues of each receiver's video. */
public final class ClientSubtitles {
    private static final Map<BlockPos, List<SubtitlePacket.Cue>> CUES = new HashMap<>();

    private ClientSubtitles() {}

    /**
     * Replaces the receiver's whole cue list; an empty list leaves an entry that matches nothing.
     */
    public static void handle(SubtitlePacket packet) { CUES.put(packet.receiverPos(), packet.cues()); }

    /** The receiver's cue text at {@code ptsMillis}, or null. */
    public static String activeText(BlockPos receiverPos, long ptsMillis) {
        for (SubtitlePacket.Cue cue : CUES.getOrDefault(receiverPos, List.of())) {
            // The window is half-open: a cue from 1000 to 2500 matches 1000 and 2499 but not 2500.
            // When cues overlap, the earlier one in the list wins.
            if (cue.startMs() <= ptsMillis && ptsMillis < cue.endMs()) return cue.text();
        }
        return null;
    }

    public static void clear() { CUES.clear(); }
}

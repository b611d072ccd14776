/*
 * Records, per level, the wall height of each screen that has published, and, per receiver, the
 * display info last sent and who received it. publish sends a receiver's now-playing title and
 * video size to players near its linked screens. It skips players who already got identical info
 * and repeat calls for the same receiver within one game tick. VideoRelay reuses linked, viewers
 * and send to find a receiver's screens and audience and to send each packet only to players who
 * still need it.
 */
package com.callaza.soundstage.audio.video;

import com.callaza.soundstage.audio.AudioManagerState;
import com.callaza.soundstage.audio.SpeakerAudience;
import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.network.DisplayInfoS2CPacket;
import com.callaza.soundstage.util.WorldAccess;

import dev.calbevel.armalib.platform.network.Network;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Each level's linked screens and what their viewers were told. */
public final class ScreenDisplays {
    /**
     * Weak keys let a level's entries go once nothing else references the level.
     */
    private static final Map<Level, Map<BlockPos, Integer>> HEIGHTS = new WeakHashMap<>();
    private static final Map<Level, Map<BlockPos, Shown>> SHOWN = new WeakHashMap<>();

    private record Shown(DisplayInfoS2CPacket info, List<ServerPlayer> viewers, long tick) {}

    private ScreenDisplays() {}

    /** Notes a screen's wall height and tells its viewers what it shows. */
    public static void publish(ServerLevel level, BlockPos screenPos, int heightCells) {
        HEIGHTS.computeIfAbsent(level, l -> new HashMap<>()).put(screenPos.immutable(), heightCells);
        BlockPos rx = WorldAccess.blockEntityIfLoaded(level, screenPos) instanceof ScreenBlockEntity screen ? screen.getReceiverPos() : null;
        Map<BlockPos, Shown> told = SHOWN.computeIfAbsent(level, l -> new HashMap<>());
        Shown shown = told.get(rx);
        // Several screens linked to one receiver may publish in the same tick; only the first call
        // does any work.
        if (rx == null || shown != null && shown.tick == level.getGameTime()) return;
        TrackScheduler scheduler = AudioManagerState.scheduler(rx, level);
        VideoRelay video = scheduler == null ? null : scheduler.videoRelay();
        DisplayInfoS2CPacket info = new DisplayInfoS2CPacket(rx, scheduler == null ? "" : scheduler.nowPlaying(),
                video == null ? 0 : video.width(), video == null ? 0 : video.height());
        List<ServerPlayer> viewers = viewers(level, linked(level, rx));
        // If the info changed every viewer is told again; otherwise only players who weren't
        // viewers last time.
        send(viewers, shown != null && info.equals(shown.info) ? shown.viewers : List.of(), info);
        told.put(rx, new Shown(info, viewers, level.getGameTime()));
    }

    /**
     * For a level with no entries the removal hits a throwaway map and does nothing.
     */
    public static void forget(Level level, BlockPos screenPos) { HEIGHTS.getOrDefault(level, new HashMap<>()).remove(screenPos); }

    /**
     * Only screens that are still loaded and still point at this receiver count, so a height left
     * over from an earlier link is filtered out here.
     */
    static Map<BlockPos, Integer> linked(ServerLevel level, BlockPos receiverPos) {
        Map<BlockPos, Integer> linked = new HashMap<>();
        HEIGHTS.getOrDefault(level, Map.of()).forEach((pos, height) -> {
            if (WorldAccess.blockEntityIfLoaded(level, pos) instanceof ScreenBlockEntity screen
                    && receiverPos.equals(screen.getReceiverPos())) linked.put(pos, height);
        });
        return linked;
    }

    static List<ServerPlayer> viewers(ServerLevel level, Map<BlockPos, Integer> screens) {
        return List.copyOf(SpeakerAudience.collect(level, List.copyOf(screens.keySet())));
    }

    /**
     * Each packet goes to every viewer not in told, in the order given.
     */
    static void send(List<ServerPlayer> viewers, Collection<ServerPlayer> told, CustomPacketPayload... packets) {
        for (ServerPlayer player : viewers) {
            for (CustomPacketPayload packet : packets) if (!told.contains(player)) Network.sendToPlayer(player, packet);
        }
    }
}

/*
 * Lists the configured media folder for a player who asked, sending back the names of regular
 * files that do not start with a dot, sorted case-insensitively; nothing is sent while the folder
 * is disabled.
 */
package com.callaza.soundstage.audio.media;

import com.callaza.soundstage.config.SoundstageConfig;
import com.callaza.soundstage.network.MediaBrowseReplyS2CPacket;

import dev.calbevel.armalib.platform.network.Network;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Answers a player's browse of the server's media folder. */
public final class MediaBrowseRequests {
    public static final int MAX_NAMES = 2000;

    private MediaBrowseRequests() {}

    /** Sends the player the folder's files, sorted and capped. */
    public static void handle(ServerLevel level, ServerPlayer player, BlockPos receiverPos) {
        if (!SoundstageConfig.enableMediaFolder()) return;
        List<String> names;
        try (Stream<Path> files = Files.list(SoundstageConfig.mediaFolder())) {
            names = files.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                    .filter(n -> !n.startsWith(".")).sorted(String.CASE_INSENSITIVE_ORDER).toList();
        } catch (IOException e) {
            // An unreadable folder is answered with an empty list rather than an error.
            names = List.of();
        }
        // Sends at most MAX_NAMES names and flags whether more were cut off.
        Network.sendToPlayer(player, new MediaBrowseReplyS2CPacket(receiverPos, names.subList(0, Math.min(MAX_NAMES, names.size())),
                names.size() > MAX_NAMES));
    }
}

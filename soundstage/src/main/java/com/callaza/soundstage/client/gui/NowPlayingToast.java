package com.callaza.soundstage.client.gui;

import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiToast;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** The toast that a receiver started a track; one per receiver. */
public final class NowPlayingToast {
    private NowPlayingToast() {}

    /** Shows the track; {@code artworkUrl} may be empty. */
    public static void show(BlockPos receiverPos, String title, String artist, String artworkUrl) {
        // The key holds the packed block position, so different receivers get distinct keys while
        // one receiver's tracks share one key.
        UiToast.builder("soundstage:now_playing " + receiverPos.asLong()).theme(ScreenTheme.THEME).icon(UiIcon.PLAY)
                .heading(Component.translatable("gui.soundstage.toast.now_playing")).title(title).subtitle(artist).artwork(artworkUrl).show();
    }
}

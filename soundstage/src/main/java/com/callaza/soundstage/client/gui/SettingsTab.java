/*
 * Builds the receiver screen's settings tab, with three stacked rows for levelling, the lock and
 * sharing live input. init adds the interactive widgets, and renderBackground draws each row's
 * panel, title and hint beneath them; both place rows through rowTop, so they stay aligned. Each
 * switch flips a field on the screen and sends a control packet to the server. The lock switch and
 * its hint both depend on mayToggleLock. The share button's label and selected state are read live
 * from LiveInputClient for this screen's position.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.client.audio.LiveInputClient;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;

import dev.calbevel.armalib.ui.UiButton;
import dev.calbevel.armalib.ui.UiDraw;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiSwitch;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The settings tab: levelling, lock, and sharing live input. */
final class SettingsTab extends ReceiverTab {

    /**
     * Row n starts at panelY + 32 + n * 46, so row 2 starts at panelY + 124.
     */
    private static final int FIRST_ROW_Y = 32;
    private static final int ROW_HEIGHT = 46;
    private static final int TEXT_WIDTH = 300;

    SettingsTab(AudioPlayerScreen screen) {
        super(screen);
    }

    private int rowTop(int row) {
        return screen.panelY() + FIRST_ROW_Y + row * ROW_HEIGHT;
    }

    /**
     * The right edge of the widget column, 12 pixels inside the tab.
     */
    private int right() {
        return x + width - 12;
    }

    /** Whether this player may flip the lock. */
    private boolean mayToggleLock() {
        IAudioReceiver receiver = screen.receiverBlock();
        LocalPlayer player = Minecraft.getInstance().player;
        // A missing receiver block or player yields false, which disables the lock switch and
        // picks the "other" hint.
        return receiver != null && player != null && receiver.mayToggleLock(player);
    }

    @Override
    void init(int x, int y, int width, int height) {
        super.init(x, y, width, height);
        int right = right();
        // Both switches flip locally and tell the server.
        screen.addTabWidget(new UiSwitch(THEME, right - 24, rowTop(0) + 12,
                Component.translatable("gui.soundstage.receiver.levelling"),
                () -> screen.levelling,
                () -> {
                    // The switch's getter reads screen.levelling, so flipping it locally shows the
                    // new state before the server replies.
                    screen.levelling = !screen.levelling;
                    screen.sendControl(SpeakerControlC2SPacket.Action.TOGGLE_LEVELLING, "", 0);
                }));
        screen.addTabWidget(new UiSwitch(THEME, right - 24, rowTop(1) + 12,
                Component.translatable("gui.soundstage.receiver.lock"),
                () -> screen.locked,
                () -> {
                    screen.locked = !screen.locked;
                    screen.sendControl(SpeakerControlC2SPacket.Action.TOGGLE_LOCK, "", 0);
                })
                .enabled(this::mayToggleLock));
        // The share state belongs to LiveInputClient, so the label and selection read from it.
        shareLabel();
        // Room for the longer of the two labels, so the button never changes width;
        // right-aligned to the column edge.
        int shareW = Math.max(
                UiButton.widthFor(Component.translatable("gui.soundstage.receiver.share_open"), true, 10.0, 8),
                UiButton.widthFor(Component.translatable("gui.soundstage.player.sharing"), true, 10.0, 8));
        // Placed at right - shareW, so the button's right edge meets the column edge. The label
        // and highlight are suppliers, so they follow LiveInputClient without rebuilding the
        // widget.
        screen.addTabWidget(new UiButton(THEME, right - shareW, rowTop(2) + 10, shareW, 17,
                UiButton.Look.PILL, () ->
                Minecraft.getInstance().setScreen(new LiveInputScreen(screen.pos, screen)))
                .icon(UiIcon.SHARE).iconSize(10.0)
                .label(this::shareLabel).selected(() -> LiveInputClient.isSharingTo(screen.pos)));
    }

    private Component shareLabel() {
        return Component.translatable(LiveInputClient.isSharingTo(screen.pos)
                ? "gui.soundstage.player.sharing" : "gui.soundstage.receiver.share_open");
    }

    @Override
    void renderBackground(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        IAudioReceiver receiver = screen.receiverBlock();
        LocalPlayer player = Minecraft.getInstance().player;
        // A missing receiver or player counts as not the owner.
        boolean owner = receiver != null && player != null && player.getUUID().equals(receiver.getOwnerUUID());
        row(g, 0, "gui.soundstage.receiver.levelling",
                Component.translatable("gui.soundstage.receiver.levelling_hint"));
        // Without permission the hint is the "other" text. A permitted owner gets the owner text,
        // and any other permitted player gets the operator text.
        row(g, 1, "gui.soundstage.receiver.lock", Component.translatable(!mayToggleLock()
                ? "gui.soundstage.receiver.lock_hint_other"
                : owner ? "gui.soundstage.receiver.lock_hint_owner"
                        : "gui.soundstage.receiver.lock_hint_operator"));
        row(g, 2, "gui.soundstage.receiver.share",
                Component.translatable("gui.soundstage.receiver.share_hint"));
    }

    /** One settings row: a surface panel with a title and its explanation underneath. */
    private void row(UiGraphics g, int index, String titleKey, Component hint) {
        int top = rowTop(index);
        int left = x + 12;
        // Inset 8 pixels on each side and 41 pixels tall (46 - 5), leaving a 5-pixel gap between
        // rows.
        UiDraw.roundRect(g, x + 8, top, width - 16, ROW_HEIGHT - 5, 5.0, THEME.surface());
        g.text(font(), Component.translatable(titleKey), left + 2, top + 7, THEME.text());
        // The hint starts 12 pixels below the title at top + 7 and wraps within 300 pixels.
        paragraph(g, hint, left + 2, top + 19, TEXT_WIDTH, 2, THEME.muted());
    }
}

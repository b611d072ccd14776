/*
 * Client screen for a receiver or party box, with Queue and Settings tabs. It keeps a client copy
 * of the server's state, which updateMetadata overwrites from packets before telling the current
 * tab. The current tab adds its widgets through addTabWidget during build and draws in drawContent
 * and drawOver. Clicks reach the tab only after the screen's own widgets; scrolls and keys reach
 * it first. Loop and shuffle change the local copy at once and send a packet tagged with the
 * block's position.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.network.QueueOpC2SPacket;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;
import com.callaza.soundstage.network.SpeakerMetadataS2CPacket;

import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.ui.UiButton;
import dev.calbevel.armalib.ui.UiDraw;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiScreen;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** The player of a receiver or party box: a Queue and a Settings tab. */
public class AudioPlayerScreen extends UiScreen {
    final BlockPos pos;
    List<String> queue = List.of();
    /**
     * Parallel to queue; both come from the same packet.
     */
    List<Long> queueIds = List.of();
    /**
     * All overwritten by each updateMetadata.
     */
    boolean levelling, locked, mediaFolderEnabled, shuffle;
    /** The add field's text, kept across rebuilds. */
    String draftSource = "";
    /** Off, all, one: the receiver's loop modes. */
    int loopMode;
    /**
     * The tab objects are built once and reused across rebuilds, so their state survives
     * rebuildWidgets.
     */
    private final ReceiverTab[] tabs = {new QueueTab(this), new SettingsTab(this)};
    private ReceiverTab tab = tabs[0];
    /**
     * Set by loopButton; drawOver reads it only while the first tab is shown.
     */
    private UiButton loop;

    public AudioPlayerScreen(SpeakerBlockEntity box) { this(box.getBlockPos(), "block.soundstage.party_box"); }

    public AudioPlayerScreen(ReceiverBlockEntity receiver) { this(receiver.getBlockPos(), "block.soundstage.receiver"); }

    private AudioPlayerScreen(BlockPos pos, String titleKey) {
        super(Component.translatable(titleKey), UiIcon.PLAY, ScreenTheme.THEME, null, 320, 220);
        // Stored immutable so later changes to the caller's position can't move it.
        this.pos = pos.immutable();
    }

    @Override
    protected void build() {
        // Buttons are laid out right to left from the panel's right edge. Counting i down puts
        // Settings rightmost with Queue to its left; x moves left by each width plus 4 before use.
        int x = panelX() + panelW() - 22;
        for (int i = 1; i >= 0; i--) {
            ReceiverTab page = tabs[i];
            Component label = Component.translatable(i == 0 ? "gui.soundstage.player.queue" : "gui.soundstage.player.settings");
            int w = UiButton.widthFor(label, false, 0, 8);
            addRenderableWidget(new UiButton(theme, x -= w + 4, panelY() + 4, w, 16, UiButton.Look.PILL, () -> {
                // Switching tabs rebuilds so the new tab's widgets replace the old ones.
                tab = page;
                rebuild();
            }).label(label).selected(() -> tab == page));
        }
        // The current tab adds its widgets after the tab buttons.
        tab.init(panelX(), panelY(), panelW(), panelH());
    }

    void rebuild() { rebuildWidgets(); }

    @Override
    protected int panelY() { return super.panelY(); }

    void addTabWidget(AbstractWidget widget) { addRenderableWidget(widget); }

    UiButton loopButton(int x, int y, int size) {
        return loop = new UiButton(theme, x, y, size, size, UiButton.Look.ICON, () -> {
            // The local mode advances at once for the icon; the server's next metadata overwrites
            // it.
            loopMode = (loopMode + 1) % 3;
            sendControl(SpeakerControlC2SPacket.Action.CYCLE_LOOP, "", 0);
        }).icon(UiIcon.LOOP).selected(() -> loopMode != 0).tooltip(Component.translatable("gui.soundstage.player.loop"));
    }

    UiButton shuffleButton(int x, int y, int size) {
        return new UiButton(theme, x, y, size, size, UiButton.Look.ICON, () -> {
            shuffle = !shuffle;
            sendControl(SpeakerControlC2SPacket.Action.TOGGLE_SHUFFLE, "", 0);
        }).icon(UiIcon.SHUFFLE).selected(() -> shuffle).tooltip(Component.translatable("gui.soundstage.player.shuffle"));
    }

    void sendControl(SpeakerControlC2SPacket.Action action, String stringData, int intData) {
        ClientNetwork.sendToServer(new SpeakerControlC2SPacket(pos, action, stringData, intData));
    }

    void sendQueueOp(QueueOpC2SPacket.Action action, long entryId, int targetIndex) {
        ClientNetwork.sendToServer(new QueueOpC2SPacket(pos, action, entryId, targetIndex));
    }

    /**
     * Null when the level is missing or the block there isn't a receiver.
     */
    IAudioReceiver receiverBlock() { return minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof IAudioReceiver rx ? rx : null; }

    public void updateMetadata(SpeakerMetadataS2CPacket packet) {
        if (!packet.pos.equals(pos)) return;
        // Compared before the overwrite so the tab learns whether the folder setting flipped.
        boolean folderChanged = mediaFolderEnabled != packet.mediaFolderEnabled;
        queue = packet.queue;
        queueIds = packet.queueIds;
        loopMode = packet.loopMode;
        shuffle = packet.shuffle;
        locked = packet.locked;
        levelling = packet.levelling;
        mediaFolderEnabled = packet.mediaFolderEnabled;
        tab.metadataChanged(folderChanged);
    }

    /** A label box by the pointer, kept on screen. */
    void tooltip(UiGraphics g, Component text, int mouseX, int mouseY) {
        // Keeps the box 2 px inside the right and top edges, e.g. width 300, w 60, mouse x 280
        // gives x = min(288, 238) = 238.
        int w = font.width(text) + 8, x = Math.min(mouseX + 8, width - w - 2), y = Math.max(2, mouseY - 16);
        UiDraw.roundRect(g, x, y, w, 14, 3, theme.border());
        UiDraw.roundRect(g, x + 1, y + 1, w - 2, 12, 2, theme.surfaceRaised());
        g.text(font, text, x + 4, y + 3, theme.text());
    }

    @Override
    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) { tab.renderBackground(g, mouseX, mouseY, partialTick); }

    @Override
    protected void drawOver(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The "1" badge sits at the loop button's bottom-right in loop-one mode.
        if (loopMode == 2 && tab == tabs[0]) g.text(font, "1", loop.getX() + loop.getWidth() - 5, loop.getY() + loop.getHeight() - 7, theme.accent());
        tab.renderForeground(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The screen's widgets get the click first; the tab sees it only if none took it.
        return super.mouseClicked(event, doubleClick) || tab.mouseClicked(event.x(), event.y(), event.button());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The tab gets the scroll before the screen's default handling.
        return tab.mouseScrolled(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) { return tab.keyPressed(event.key(), event.scancode(), event.modifiers()) || super.keyPressed(event); }
}

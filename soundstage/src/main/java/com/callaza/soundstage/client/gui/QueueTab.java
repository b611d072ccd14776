/*
 * Builds and draws the queue tab of the player screen. It holds an add row (source field, Add
 * button and, with the media folder on, a Browse button), a heading row with clear, loop and
 * shuffle, and a scrollable list of screen.queue. Entries are shown from screen.queue, while
 * actions need the matching index in screen.queueIds, so a row past the end of queueIds is drawn
 * but cannot be acted on. init() lays widgets out from the right edge leftward. renderBackground()
 * recomputes maxScroll each frame, and rowAt(), renderForeground() and mouseClicked() reuse the
 * same row and action-slot geometry.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.network.QueueOpC2SPacket;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;

import dev.calbevel.armalib.ui.ScrollingText;
import dev.calbevel.armalib.ui.UiButton;
import dev.calbevel.armalib.ui.UiDraw;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * The "Queue" tab: the add-a-source field on top, then the upcoming tracks with the operations
 * each supports — play now, move up/down, remove — and a clear that needs arming.
 */
final class QueueTab extends ReceiverTab {

    private static final int ADD_Y = 32;
    private static final int ADD_HEIGHT = 18;
    private static final int LIST_HEADING_Y = 58;
    private static final int LIST_TOP = 72;
    private static final int ROW_HEIGHT = 15;
    /**
     * Width of each per-row action slot, also used for the loop and shuffle buttons.
     */
    private static final int ACTION_WIDTH = 16;
    /** A clear takes two clicks within this window, so one stray click cannot empty the queue. */
    private static final long CONFIRM_MILLIS = 3000;

    private EditBox sourceField;
    private double scroll;
    private int maxScroll;
    /**
     * Time of the first clear click. At 0 the elapsed time equals the whole epoch clock, far past
     * the window, so the clear is disarmed.
     */
    private long clearArmedAt;

    private final ScrollingText hoveredRowLine = new ScrollingText();

    QueueTab(AudioPlayerScreen screen) {
        super(screen);
    }

    private int listBottom() {
        // The list's foot follows the tab's own bounds, while its top follows the panel, so a
        // shorter tab gives a shorter viewport.
        return y + height - 6;
    }

    private int listTop() {
        return screen.panelY() + LIST_TOP;
    }

    private int right() {
        return x + width - 12;
    }

    @Override
    void init(int x, int y, int width, int height) {
        super.init(x, y, width, height);
        int top = screen.panelY();
        int right = right();
        Font font = font();

        // Tracks the free right edge of the add row. Each button placed moves it left by its width
        // plus a 4px gap.
        int buttonRight = right;
        if (screen.mediaFolderEnabled) {
            // "Browse server" drills into the searchable listing; picking a file there
            // enqueues it in the receiver this player is controlling.
            Component browse = Component.translatable("gui.soundstage.player.browse");
            int browseW = UiButton.widthFor(browse, true, 10, 7);
            screen.addTabWidget(new UiButton(THEME, buttonRight - browseW, top + ADD_Y, browseW, ADD_HEIGHT,
                    UiButton.Look.PILL, () -> Minecraft.getInstance().setScreen(
                            new MediaBrowseScreen(screen.pos, screen)))
                    .icon(UiIcon.FOLDER).iconSize(10).label(browse));
            buttonRight -= browseW + 4;
        }
        Component add = Component.translatable("gui.soundstage.player.add");
        int addWidth = UiButton.widthFor(add, true, 9, 8);
        screen.addTabWidget(new UiButton(THEME, buttonRight - addWidth, top + ADD_Y, addWidth, ADD_HEIGHT,
                UiButton.Look.PRIMARY, this::queueTyped)
                .icon(UiIcon.PLUS).iconSize(9).label(add)
                .enabled(() -> sourceField != null && !sourceField.getValue().isBlank()));

        int fieldLeft = x + 12;
        // The field ends 4px left of the Add button, wherever Browse has pushed Add.
        int fieldRight = buttonRight - addWidth - 4;
        // The field is borderless and inset 6px on each side. The rounded box around it is painted
        // in renderBackground(), which reads the field's position and width.
        sourceField = new EditBox(font, fieldLeft + 6, top + ADD_Y + 5,
                fieldRight - fieldLeft - 12, 10, Component.translatable("gui.soundstage.player.source"));
        sourceField.setBordered(false);
        sourceField.setMaxLength(512);
        sourceField.setTextColor(THEME.text());
        sourceField.setHint(Component.translatable("gui.soundstage.player.source_hint"));
        // Restores the text from screen.draftSource, and the responder keeps it current, so typed
        // text survives a rebuild of the tab.
        sourceField.setValue(screen.draftSource);
        sourceField.setResponder(value -> screen.draftSource = value);
        screen.addTabWidget(sourceField);

        // The row's right end: clear, the loop/shuffle modes left of it.
        Component clear = Component.translatable("gui.soundstage.receiver.clear_confirm");
        // The button is sized from the confirm label although its label switches, so it keeps one
        // width in both states.
        int clearW = UiButton.widthFor(clear, false, 0, 3);
        screen.addTabWidget(new UiButton(THEME, right - clearW, top + LIST_HEADING_Y - 3,
                clearW, 14, UiButton.Look.LINK, this::clearPressed)
                .label(this::clearLabel).accent(THEME.danger())
                .enabled(() -> !screen.queue.isEmpty()));
        // Loop and shuffle sit in the clear's row, left of it.
        screen.addTabWidget(screen.loopButton(right - clearW - 4 - ACTION_WIDTH,
                top + LIST_HEADING_Y - 4, ACTION_WIDTH));
        // Loop sits one action width plus 4px left of clear, and shuffle sits a further action
        // width plus 2px to its left.
        screen.addTabWidget(screen.shuffleButton(right - clearW - 4 - ACTION_WIDTH - 2 - ACTION_WIDTH,
                top + LIST_HEADING_Y - 4, ACTION_WIDTH));

    }

    private Component clearLabel() {
        return Component.translatable(armed()
                ? "gui.soundstage.receiver.clear_confirm"
                : "gui.soundstage.receiver.clear");
    }

    private boolean armed() {
        // If the first click lands at time t, a second click is a confirm up to t+2999ms. From
        // t+3000 it counts as a fresh first click.
        return System.currentTimeMillis() - clearArmedAt < CONFIRM_MILLIS;
    }

    private void clearPressed() {
        if (armed()) {
            // Disarmed before sending, so a third quick click arms again rather than sending a
            // second clear.
            clearArmedAt = 0L;
            screen.sendQueueOp(QueueOpC2SPacket.Action.CLEAR, 0L, 0);
        } else {
            clearArmedAt = System.currentTimeMillis();
        }
    }

    private void queueTyped() {
        String source = sourceField.getValue();
        if (source.isBlank()) {
            return;
        }
        // Surrounding whitespace is trimmed before queuing, and the field is then emptied for the
        // next entry.
        screen.sendControl(SpeakerControlC2SPacket.Action.QUEUE, source.trim(), 0);
        sourceField.setValue("");
    }

    @Override
    boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter on the add field queues the source, so a player can add a URL and hit Enter
        // without reaching for the mouse.
        if (sourceField != null && sourceField.isFocused()
                && (keyCode == 257 || keyCode == 335)) {
            queueTyped();
            return true;
        }
        // Other keys are not consumed, so the screen and the focused field still handle them.
        return false;
    }

    @Override
    void metadataChanged(boolean folderChanged) {
        // The Browse button is only built when the media folder is enabled, so a folder
        // change needs the panel rebuilt.
        if (folderChanged) {
            // Rebuilding re-runs init(), which adds or drops the Browse button and re-lays the Add
            // button and field.
            screen.rebuild();
        }
    }

    @Override
    void renderBackground(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        int top = screen.panelY();
        Font font = font();
        int right = right();

        if (sourceField != null) {
            int left = x + 12;
            int boxRight = sourceField.getX() + sourceField.getWidth() + 6;
            // Two rounded rects form the box: an outer one in the border or focus colour, then an
            // inner one inset 1px in the surface colour, which leaves a 1px outline.
            UiDraw.roundRect(g, left, top + ADD_Y, boxRight - left, ADD_HEIGHT, 4,
                    sourceField.isFocused() ? THEME.accent() : THEME.border());
            UiDraw.roundRect(g, left + 1, top + ADD_Y + 1, boxRight - left - 2, ADD_HEIGHT - 2, 3, THEME.surface());
        }

        Component count = Component.translatable("gui.soundstage.receiver.track_count", screen.queue.size());
        Component heading = Component.translatable("gui.soundstage.player.up_next");
        int headingLeft = x + 12;
        g.text(font, heading, headingLeft, top + LIST_HEADING_Y, THEME.warm());
        g.text(font, count, headingLeft + font.width(heading) + 6, top + LIST_HEADING_Y, THEME.dim());

        int listTop = listTop();
        int listBottom = listBottom();
        int viewport = listBottom - listTop;
        // With 10 entries there are 150px of rows. If the viewport were 100px, maxScroll would be
        // 50.
        maxScroll = Math.max(0, screen.queue.size() * ROW_HEIGHT - viewport);
        // Clamped every frame because the queue can shrink from server updates while the tab is
        // scrolled down.
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        g.enableScissor(x + 8, listTop, x + width - 8, listBottom);
        boolean anyHovered = false;
        if (screen.queue.isEmpty()) {
            g.text(font, Component.translatable("gui.soundstage.player.queue_empty"),
                    headingLeft, listTop + 3, THEME.dim());
        }
        for (int i = 0; i < screen.queue.size(); i++) {
            int rowTop = listTop - (int) scroll + i * ROW_HEIGHT;
            // Rows wholly above or below the viewport are skipped. Partly visible ones are drawn
            // and cut off by the scissor.
            if (rowTop + ROW_HEIGHT < listTop || rowTop > listBottom) {
                continue;
            }
            // Hover needs the point inside both the row and the list span, so a row clipped off
            // screen cannot be hovered through the heading or footer.
            boolean hovered = inside(mouseX, mouseY, x + 10, rowTop, width - 20, ROW_HEIGHT - 1) && mouseY >= listTop && mouseY < listBottom;
            // True only when the server sent an id for this index. Without one the row gets no
            // action icons.
            boolean controllable = i < screen.queueIds.size();
            if (hovered) {
                UiDraw.roundRect(g, x + 10, rowTop, width - 20, ROW_HEIGHT - 1, 3, THEME.surfaceHover());
            }
            String number = Integer.toString(i + 1);
            // The 1-based position is right-aligned so that its last digit ends at x+30.
            g.text(font, number, x + 30 - font.width(number), rowTop + 4, THEME.dim());

            String entry = screen.queue.get(i);
            // A hovered, controllable row stops short of the action icons.
            int textLeft = x + 36;
            // A controllable hovered row stops its text 4px short of the play icon, the leftmost
            // of the four actions. Other rows run to 2px before the right edge.
            int textRight = hovered && controllable ? actionX(3) - 4 : right - 2;
            if (hovered) {
                anyHovered = true;
                hoveredRowLine.draw(g, font, entry, Component.literal(entry),
                        textLeft, rowTop + 4, textRight - textLeft, THEME.text());
            } else {
                g.text(font, UiText.ellipsize(font, entry, textRight - textLeft),
                        textLeft, rowTop + 4, THEME.text());
            }
            if (hovered && controllable) {
                // Four affordances, right-aligned in the action zone; slot 0 is the end.
                drawAction(g, UiIcon.PLAY, 3, rowTop, mouseX, mouseY, true, THEME.accent());
                drawAction(g, UiIcon.UP, 2, rowTop, mouseX, mouseY, i > 0, THEME.text());
                // Up is dimmed on the first row and down on the last. mouseClicked() applies the
                // same bounds.
                drawAction(g, UiIcon.DOWN, 1, rowTop, mouseX, mouseY, i < screen.queue.size() - 1, THEME.text());
                drawAction(g, UiIcon.CLOSE, 0, rowTop, mouseX, mouseY, true, THEME.danger());
            }
        }
        g.disableScissor();
        // Restart the scrolling line when no row is hovered.
        if (!anyHovered) {
            hoveredRowLine.reset();
        }

        // The scroll thumb.
        if (maxScroll > 0) {
            int track = viewport;
            // The thumb is proportional to the viewport's share of the content, with a 12px
            // minimum. For a 100px track and maxScroll 50 it is 100*100/150, about 66.7px.
            double thumb = Math.max(12, track * track / (double) (track + maxScroll));
            // The thumb moves along the free track in step with scroll. In the example above, at
            // scroll 25 it starts about 16.7px below listTop.
            double thumbTop = listTop + (track - thumb) * (scroll / maxScroll);
            UiDraw.roundRect(g, x + width - 7, thumbTop, 2.5, thumb, 1.25, THEME.border());
        }
    }

    /** Action positions from the list's right edge: slot 0 is remove at the end. */
    private int actionX(int slot) {
        // Slot 0, remove, ends at the right edge. Slot 3, play, starts 64px left of it.
        return right() - (slot + 1) * ACTION_WIDTH;
    }

    private void drawAction(UiGraphics g, UiIcon icon, int slot, int rowTop, int mouseX, int mouseY, boolean enabled, int hotColour) {
        int left = actionX(slot);
        boolean hot = enabled && inside(mouseX, mouseY, left, rowTop, ACTION_WIDTH, ROW_HEIGHT - 1);
        if (hot) {
            // A fixed highlight colour is drawn under the hot slot only.
            UiDraw.roundRect(g, left + 1, rowTop + 1, ACTION_WIDTH - 2, ROW_HEIGHT - 3, 2.5, 0x33FFFFFF);
        }
        UiDraw.iconCentred(g, icon, left + ACTION_WIDTH / 2.0, rowTop + (ROW_HEIGHT - 1) / 2.0, 9,
                !enabled ? THEME.dim() : hot ? hotColour : THEME.muted());
    }

    @Override
    void renderForeground(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        int row = rowAt(mouseX, mouseY);
        // Tooltips appear only over rows that have an id, which are the same rows that show action
        // icons.
        if (row < 0 || row >= screen.queueIds.size()) {
            return;
        }
        int rowTop = listTop() - (int) scroll + row * ROW_HEIGHT;
        String key = null;
        // The four slots do not overlap, so at most one matches and key names that action.
        for (int slot = 0; slot < 4; slot++) {
            if (inside(mouseX, mouseY, actionX(slot), rowTop, ACTION_WIDTH, ROW_HEIGHT - 1)) {
                key = switch (slot) {
                    case 3 -> "gui.soundstage.receiver.play_now";
                    case 2 -> "gui.soundstage.receiver.move_up";
                    case 1 -> "gui.soundstage.receiver.move_down";
                    // The default covers slot 0, the remove action at the row's end.
                    default -> "gui.soundstage.receiver.remove";
                };
            }
        }
        if (key != null) {
            screen.tooltip(g, Component.translatable(key), mouseX, mouseY);
        }
    }

    /** The visible row under the point, accounting for scroll; negative when none. */
    private int rowAt(double mouseX, double mouseY) {
        int listTop = listTop();
        if (mouseY < listTop || mouseY >= listBottom() || mouseX < x + 10 || mouseX >= x + width - 10) {
            return -1;
        }
        // Scroll is added back before dividing. With the mouse 20px below listTop and scroll 30,
        // (20+30)/15 gives row 3.
        int row = (int) ((mouseY - listTop + scroll) / ROW_HEIGHT);
        // The result is bounded by the queue length, so empty space below the last row returns -1.
        return row >= 0 && row < screen.queue.size() ? row : -1;
    }

    @Override
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = rowAt(mouseX, mouseY);
        if (row < 0) {
            return false;
        }
        if (row >= screen.queueIds.size()) {
            // A row past the id list has no id to act on; swallow the click.
            return true;
        }
        long id = screen.queueIds.get(row);
        int rowTop = listTop() - (int) scroll + row * ROW_HEIGHT;
        // Slot 0 (remove) at the far right is tested first, then move down, then move up.
        if (inside(mouseX, mouseY, actionX(0), rowTop, ACTION_WIDTH, ROW_HEIGHT)) {
            screen.sendQueueOp(QueueOpC2SPacket.Action.REMOVE, id, 0);
        } else if (inside(mouseX, mouseY, actionX(1), rowTop, ACTION_WIDTH, ROW_HEIGHT)) {
            if (row < screen.queue.size() - 1) {
                // The target is the index one below. On the last row the click is consumed but
                // sends nothing.
                screen.sendQueueOp(QueueOpC2SPacket.Action.MOVE, id, row + 1);
            }
        } else if (inside(mouseX, mouseY, actionX(2), rowTop, ACTION_WIDTH, ROW_HEIGHT)) {
            if (row > 0) {
                screen.sendQueueOp(QueueOpC2SPacket.Action.MOVE, id, row - 1);
            }
        } else {
            // A click anywhere else on the row, including its text, plays that entry now, so the
            // play icon is not the only way to trigger it.
            screen.sendQueueOp(QueueOpC2SPacket.Action.PLAY_NOW, id, 0);
        }
        // Every click on a controllable row is consumed, even when a move is out of range and
        // nothing is sent.
        return true;
    }

    @Override
    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // Over the list, consume the wheel tick even at the list's ends.
        if (mouseY < listTop() || mouseY > listBottom()) {
            return false;
        }
        // One notch moves one 15px row, held within 0 and the maxScroll from the last frame.
        scroll = Math.max(0, Math.min(maxScroll, scroll - scrollY * ROW_HEIGHT));
        return true;
    }
}

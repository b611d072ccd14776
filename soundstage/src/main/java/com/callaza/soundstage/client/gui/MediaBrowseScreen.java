/*
 * Shows a filterable, scrollable list of media file names for one block position and turns a click
 * on a name into a queue request. build() creates the search field and sends the listing request,
 * and updateResults() later stores the reply and re-applies whatever query is already typed.
 * drawContent() draws a loading line, an empty line or the rows, and it recomputes maxScroll every
 * frame; mouseScrolled() clamps against that value. mouseClicked() walks the rows with the same
 * geometry as drawContent(), so the two must change together. Picking a row and closing both put
 * the parent screen back.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.audio.media.MediaBrowseRequests;
import com.callaza.soundstage.core.video.MediaListing;
import com.callaza.soundstage.network.MediaBrowseReplyS2CPacket;
import com.callaza.soundstage.network.MediaBrowseRequestC2SPacket;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;

import dev.calbevel.armalib.core.ui.Theme;
import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.ui.ScrollingText;
import dev.calbevel.armalib.ui.UiDraw;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiScreen;
import dev.calbevel.armalib.ui.UiText;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Searchable browser over the server's media folder. The listing is requested once when the
 * screen is built ({@link MediaBrowseRequestC2SPacket}) and the search field filters it
 * client-side with {@link MediaListing}. Clicking a row queues that file by its {@code media:}
 * source and returns to the parent screen; closing also returns to the parent screen.
 */
public class MediaBrowseScreen extends UiScreen {

    static final Theme THEME = ScreenTheme.THEME;
    private static final int WINDOW_WIDTH = 320;
    private static final int WINDOW_HEIGHT = 220;
    private static final int SEARCH_Y = 32;
    private static final int LIST_TOP = 58;
    private static final int ROW_HEIGHT = 13;
    private static final int COUNT_WIDTH = 84;

    private final BlockPos pos;
    private final Screen parentScreen;
    private EditBox searchField;
    /**
     * allNames holds the whole reply and filtered holds the subset shown. Both start empty, so
     * drawing or filtering before any reply needs no null checks.
     */
    private List<String> allNames = List.of();
    private List<String> filtered = List.of();
    private boolean truncated = false;
    /**
     * Separates "no reply yet", which shows the loading line, from a reply that really has no
     * names, which shows the empty line.
     */
    private boolean received = false;
    private double scrollOffset = 0;
    /**
     * Only drawContent recomputes this, so a scroll between frames is clamped against the previous
     * frame's list height.
     */
    private int maxScroll = 0;

    /**
     * One instance is shared by all rows. Only the hovered row draws through it, and it is reset
     * whenever no row is hovered.
     */
    private final ScrollingText hoveredRowLine = new ScrollingText();

    public MediaBrowseScreen(BlockPos pos, Screen parentScreen) {
        super(Component.translatable("gui.soundstage.browse.title"), UiIcon.FOLDER,
                THEME, null, WINDOW_WIDTH, WINDOW_HEIGHT);
        this.pos = pos;
        this.parentScreen = parentScreen;
    }

    private int listTop() { return panelY() + LIST_TOP; }
    /**
     * Keeps a 10px margin at the panel's foot. The list spans panelY+58 to panelY+210, which is
     * 152px, or about 11.7 rows of 13px.
     */
    private int listBottom() { return panelY() + WINDOW_HEIGHT - 10; }

    @Override
    protected void build() {
        searchField = field(left(), panelY() + SEARCH_Y, 206,
                Component.translatable("gui.soundstage.browse.search"));
        searchField.setMaxLength(200);
        searchField.setHint(Component.translatable("gui.soundstage.browse.search_hint"));
        // Filter on every keystroke.
        searchField.setResponder(q -> {
            filtered = MediaListing.filter(allNames, q);
            // Jumps back to the top because the old offset can point past the end of a shorter
            // filtered list.
            scrollOffset = 0;
        });
        addRenderableWidget(searchField);
        setInitialFocus(searchField);
        // The reply arrives later through updateResults(), so the first frames draw the loading
        // state.
        ClientNetwork.sendToServer(new MediaBrowseRequestC2SPacket(pos));
    }

    public void updateResults(MediaBrowseReplyS2CPacket packet) {
        if (!packet.pos.equals(pos)) return; // a stray reply for another block — not ours
        received = true;
        allNames = packet.names;
        truncated = packet.truncated;
        // A reply can land before build() has created the field. In that case the list is filtered
        // with an empty query, and the search box re-filters once typing starts.
        filtered = MediaListing.filter(allNames, searchField != null ? searchField.getValue() : "");
        scrollOffset = 0;
    }

    @Override
    public void onClose() {
        // Closing the browser drops you back at the player — Esc backs out of the panel, it
        // does not fall through to the world.
        Minecraft.getInstance().setScreen(parentScreen);
    }

    @Override
    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = panelX(), y = panelY();
        fieldBox(g, THEME, searchField);

        if (received) {
            // When the server capped the listing, the hint shows the cap instead of the filtered
            // count, because the count would understate what exists.
            Component hint = truncated
                    ? Component.translatable("gui.soundstage.browse.truncated", MediaBrowseRequests.MAX_NAMES)
                    : Component.translatable("gui.soundstage.browse.count", filtered.size());
            // The hint's right edge is aligned to right(), on the search field's baseline row.
            g.text(font, hint, right() - font.width(hint), y + SEARCH_Y + 5, THEME.dim());
        }

        int listY = listTop();
        int listBottom = listBottom();
        UiDraw.roundRect(g, x + 10, listY - 2, WINDOW_WIDTH - 20,
                listBottom - listY + 4, 4, THEME.surface());
        // Clips to the list box so that rows partly scrolled past either end are cut off rather
        // than drawn over the search row or the frame.
        g.enableScissor(x + 10, listY, x + WINDOW_WIDTH - 10, listBottom);
        boolean anyRowHovered = false;
        int rowLeft = x + 12;
        int rowRight = x + WINDOW_WIDTH - 12;
        if (!received) {
            g.text(font, Component.translatable("gui.soundstage.browse.loading"),
                    rowLeft + 4, listY + 3, THEME.dim());
            maxScroll = 0;
        } else if (filtered.isEmpty()) {
            g.text(font, Component.translatable("gui.soundstage.browse.empty"),
                    rowLeft + 4, listY + 3, THEME.dim());
            maxScroll = 0;
        } else {
            int maxVisible = listBottom - listY;
            // With 20 names, 20*13 = 260px of rows minus the 152px viewport gives maxScroll 108.
            // With 11 or fewer names it stays 0.
            maxScroll = Math.max(0, filtered.size() * ROW_HEIGHT - maxVisible);
            // Clamped again here because the filter or a new reply may have shrunk the list since
            // the last scroll.
            scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
            int yOffset = listY - (int) scrollOffset;
            for (String name : filtered) {
                // Rows wholly outside the viewport are not drawn, but yOffset still advances for
                // them, so later rows keep their positions.
                if (yOffset + ROW_HEIGHT >= listY && yOffset <= listBottom) {
                    // The last pixel of each row is left out as a gap between rows. The
                    // list-bounds test stops a row clipped by the scissor from lighting up under a
                    // mouse that is outside the list.
                    boolean rowHovered = mouseX >= rowLeft && mouseX < rowRight
                            && mouseY >= yOffset && mouseY < yOffset + ROW_HEIGHT - 1
                            && mouseY >= listY && mouseY < listBottom;
                    if (rowHovered) {
                        UiDraw.roundRect(g, rowLeft, yOffset, rowRight - rowLeft, ROW_HEIGHT - 1, 3, THEME.surfaceHover());
                        anyRowHovered = true;
                        // The filename drawn full, scrolled if it outruns the row, with the
                        // add affordance held clear of the scroll zone.
                        hoveredRowLine.draw(g, font, name, Component.literal(name),
                                rowLeft + 4, yOffset + 2, rowRight - rowLeft - 24, THEME.text());
                        UiDraw.iconCentred(g, UiIcon.PLUS, rowRight - 9, yOffset + 6.0,
                                8, THEME.accent());
                    } else {
                        // Rows that are not hovered are cut to fit with an ellipsis, with 4px
                        // padding on each side.
                        g.text(font, UiText.ellipsize(font, name, rowRight - rowLeft - 8),
                                rowLeft + 4, yOffset + 2, THEME.text());
                    }
                }
                yOffset += ROW_HEIGHT;
            }
        }
        // Restart the scrolling line when no row is hovered.
        if (!anyRowHovered) {
            hoveredRowLine.reset();
        }
        g.disableScissor();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events outside the list's vertical span go to the base screen.
        if (mouseY < listTop() || mouseY > listBottom()) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // One wheel notch moves exactly one 13px row, clamped to the range found on the last
        // frame.
        scrollOffset = Mth.clamp(scrollOffset - scrollY * ROW_HEIGHT, 0, maxScroll);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search field get the click first. Only unclaimed clicks are tested
        // against the rows.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        double mouseX = event.x(), mouseY = event.y();
        int listY = listTop();
        int listBottom = listBottom();
        int rowLeft = panelX() + 12;
        int rowRight = panelX() + WINDOW_WIDTH - 12;
        // Nothing can be picked while the list is empty or loading, or when the click is above or
        // below the list.
        if (filtered.isEmpty() || mouseY < listY || mouseY >= listBottom) {
            return false;
        }
        if (mouseX < rowLeft || mouseX >= rowRight) {
            return false;
        }
        int yOffset = listY - (int) scrollOffset;
        for (String name : filtered) {
            // This is the same row band as the hover test, so a click on the 1px gap between rows
            // picks nothing.
            if (mouseY >= yOffset && mouseY < yOffset + ROW_HEIGHT - 1) {
                ClientNetwork.sendToServer(new SpeakerControlC2SPacket(
                        pos, SpeakerControlC2SPacket.Action.QUEUE,
                        "media:" + name, 0));
                Minecraft.getInstance().setScreen(parentScreen);
                return true;
            }
            yOffset += ROW_HEIGHT;
        }
        return false;
    }
}

/*
 * Panel for a display block. It shows the linked receiver's title and video size and offers fit
 * mode, subtitle track and unlink. Each choice is sent to the server, and the selected look reads
 * back the block entity and the cached subtitle options. The pills therefore change once the
 * server's state arrives. tick rebuilds the widgets whenever the cached options object for the
 * receiver changes.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.client.video.ClientDisplayInfo;
import com.callaza.soundstage.client.video.ClientSubtitleOptions;
import com.callaza.soundstage.network.DisplayUnlinkC2SPacket;
import com.callaza.soundstage.network.ScreenFitModeC2SPacket;
import com.callaza.soundstage.network.SubtitleChoiceC2SPacket;
import com.callaza.soundstage.network.SubtitleOptionsS2CPacket;

import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.ui.UiButton;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiScreen;
import dev.calbevel.armalib.ui.UiText;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** A display's panel: what it shows, the fit, the subtitles, and Unlink. */
public class DisplayScreen extends UiScreen {
    private final ScreenBlockEntity screen;
    /** The tracks the subtitle choices were built for. */
    private SubtitleOptionsS2CPacket options;

    public DisplayScreen(ScreenBlockEntity screen) {
        super(Component.translatable("gui.soundstage.display.title"), UiIcon.PLAY, ScreenTheme.THEME, null, 260, 150);
        this.screen = screen;
    }

    @Override
    protected void build() {
        BlockPos pos = screen.getBlockPos();
        // The pills' lambdas capture shown, so each pill checks the packet it was built from.
        SubtitleOptionsS2CPacket shown = options = ClientSubtitleOptions.get(screen.getReceiverPos());
        // Pills start 62 px in, leaving room for the row labels drawn in drawContent.
        int x = left() + 62;
        for (ScreenBlockEntity.FitMode mode : ScreenBlockEntity.FitMode.values()) {
            x += pill(x, bodyY() + 36, Component.translatable("gui.soundstage.display.fit." + mode.name().toLowerCase(Locale.ROOT)),
                    () -> screen.getFitMode() == mode, () -> ClientNetwork.sendToServer(new ScreenFitModeC2SPacket(pos, mode.ordinal())));
        }
        x = left() + 62;
        // Index -1 is the Off pill; Off shows selected when chosen is -1.
        for (int i = -1; shown != null && i < shown.tracks().size(); i++) {
            int track = i;
            // Track names are cut to 70 px.
            x += pill(x, bodyY() + 58, i < 0 ? Component.translatable("gui.soundstage.display.subtitles_off")
                    : Component.literal(UiText.ellipsize(font, shown.tracks().get(i), 70)),
                    () -> shown.chosen() == track, () -> ClientNetwork.sendToServer(new SubtitleChoiceC2SPacket(pos, track)));
        }
        // Unlink appears only while linked and closes the panel after sending.
        if (screen.getReceiverPos() != null) pill(left(), bottom() - 16, Component.translatable("gui.soundstage.display.unlink"), () -> false, () -> {
            ClientNetwork.sendToServer(new DisplayUnlinkC2SPacket(pos));
            onClose();
        });
    }

    /** A pill at (x, y) running {@code click}; gives its width in the row. */
    private int pill(int x, int y, Component label, BooleanSupplier selected, Runnable click) {
        int w = UiButton.widthFor(label, false, 0, 7);
        addRenderableWidget(new UiButton(theme, x, y, w, 16, UiButton.Look.PILL, click).label(label).selected(selected));
        // The width plus a 4 px gap, so callers can add it to x for the next pill.
        return w + 4;
    }

    /** Rebuilds the choices when the receiver's subtitle tracks change. */
    @Override
    public void tick() { if (ClientSubtitleOptions.get(screen.getReceiverPos()) != options) rebuildWidgets(); }

    @Override
    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Null when unlinked or when the receiver isn't showing anything.
        var info = ClientDisplayInfo.get(screen.getReceiverPos());
        int y = bodyY();
        heading(g, Component.translatable("gui.soundstage.display.showing"), left(), y, right());
        // Without info, the text says whether the display is unlinked or idle.
        String showing = info != null ? info.title() : Component.translatable(screen.getReceiverPos() == null
                ? "gui.soundstage.display.unlinked" : "gui.soundstage.display.idle").getString();
        g.text(font, UiText.ellipsize(font, showing, right() - left()), left(), y + 12, theme.text());
        // The dimensions line is drawn only for a positive width.
        if (info != null && info.width() > 0) {
            g.text(font, Component.translatable("gui.soundstage.display.video", info.width(), info.height()), left(), y + 22, theme.dim());
        }
        g.text(font, Component.translatable("gui.soundstage.display.picture"), left(), y + 40, theme.muted());
        g.text(font, Component.translatable("gui.soundstage.display.subtitles"), left(), y + 62, theme.muted());
        // Without options, the subtitle row shows a note in place of pills.
        if (options == null) g.text(font, Component.translatable("gui.soundstage.display.no_subtitles"), left() + 62, y + 62, theme.dim());
    }
}

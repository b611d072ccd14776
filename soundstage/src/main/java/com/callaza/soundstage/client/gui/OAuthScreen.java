/*
 * Shows a device sign-in prompt: a hint, the verification URL, and the user code centred in a box.
 * It has no widgets, and everything is drawn each frame from the two strings.
 */
package com.callaza.soundstage.client.gui;

import dev.calbevel.armalib.ui.UiDraw;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiScreen;

import net.minecraft.network.chat.Component;

/** The sign-in prompt the server asks for. */
public class OAuthScreen extends UiScreen {
    private final String url, code;

    public OAuthScreen(String verificationUrl, String userCode) {
        super(Component.translatable("gui.soundstage.oauth.title"), UiIcon.SHARE, ScreenTheme.THEME, null, 260, 134);
        url = verificationUrl;
        code = userCode;
    }

    @Override
    protected void build() {}

    @Override
    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        // paragraph gives the height drawn, so each block starts below the last; the hint is
        // capped at two lines and the URL isn't capped.
        int w = right() - left(), y = bodyY() + paragraph(g, Component.translatable("gui.soundstage.oauth.hint"), left(), bodyY(), w, 2, theme.muted()) + 6;
        y += paragraph(g, Component.literal(url), left(), y, w, Integer.MAX_VALUE, theme.accent()) + 4;
        UiDraw.roundRect(g, left(), y, w, 22, 4, theme.surface());
        // Centred in the box, e.g. w 240 and code width 60 puts the code 90 px in.
        g.text(font, code, left() + (w - font.width(code)) / 2, y + 7, theme.text());
    }
}

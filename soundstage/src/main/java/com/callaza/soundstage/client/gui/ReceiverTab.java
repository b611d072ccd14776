/*
 * Base for the pages of AudioPlayerScreen. The screen calls init with the panel's rectangle on
 * each build and calls the draw methods every frame. It forwards clicks, scrolls and keys to the
 * current page. The default handlers ignore input and metadata changes, so subclasses override
 * only what they need.
 */
package com.callaza.soundstage.client.gui;

import dev.calbevel.armalib.core.ui.Theme;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiScreen;
import dev.calbevel.armalib.ui.UiText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** One page of the {@link AudioPlayerScreen}. */
abstract class ReceiverTab {
    static final Theme THEME = ScreenTheme.THEME;

    final AudioPlayerScreen screen;
    /**
     * Set by init and valid only after the screen's first build.
     */
    int x, y, width, height;

    ReceiverTab(AudioPlayerScreen screen) { this.screen = screen; }

    /** Takes the page's rectangle and adds its widgets. */
    void init(int x, int y, int width, int height) {
        // Kept for later drawing and hit tests.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    Font font() { return Minecraft.getInstance().font; }

    static boolean inside(double mouseX, double mouseY, double x, double y, double w, double h) { return UiScreen.inside(mouseX, mouseY, x, y, w, h); }

    int paragraph(UiGraphics g, Component text, int x, int y, int maxWidth, int maxLines, int argb) {
        return UiText.paragraph(g, font(), text, x, y, maxWidth, maxLines, argb);
    }

    abstract void renderBackground(UiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Draws over the widgets, for tooltips. */
    void renderForeground(UiGraphics g, int mouseX, int mouseY, float partialTick) {}

    /**
     * False means unhandled, so the screen falls back to its own handling for scrolls and keys.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) { return false; }

    boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    /**
     * folderChanged is true when this metadata update flipped the media folder setting.
     */
    void metadataChanged(boolean folderChanged) {}
}

package dev.calbevel.armalib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A thin drawing facade over the frame's {@link GuiGraphicsExtractor}. */
public final class UiGraphics {
    private final GuiGraphicsExtractor raw;

    private UiGraphics(GuiGraphicsExtractor raw) { this.raw = raw; }

    /**
     * The wrapper holds nothing but the extractor, so a new one per frame costs little.
     */
    public static UiGraphics of(GuiGraphicsExtractor raw) { return new UiGraphics(raw); }

    public void fill(int x0, int y0, int x1, int y1, int argb) { raw.fill(x0, y0, x1, y1, argb); }

    public void text(Font font, Component text, int x, int y, int argb) { raw.text(font, text, x, y, argb); }

    public void text(Font font, String text, int x, int y, int argb) { raw.text(font, text, x, y, argb); }

    /**
     * Each call must be paired with disableScissor.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) { raw.enableScissor(x0, y0, x1, y1); }

    public void disableScissor() { raw.disableScissor(); }

    /** Draws the region {@code u, v, uw, vh} of a {@code texW x texH} texture into {@code w x h}. */
    void blit(Identifier texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        // The facade takes the size before u, v, but the underlying call takes u, v before the
        // size.
        raw.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, w, h, uw, vh, texW, texH);
    }
}

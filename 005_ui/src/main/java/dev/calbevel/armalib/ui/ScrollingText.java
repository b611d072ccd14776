package dev.calbevel.armalib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * One line of text that, when wider than its row, pauses, scrolls to its end, pauses and starts
 * over, like a marquee.
 */
public final class ScrollingText {
    private static final long PAUSE_MILLIS = 1000;
    private static final double PIXELS_PER_SECOND = 30;

    private String text;
    private long startMillis = -1;

    /** Draws {@code component}, whose plain form is {@code text}, in the row {@code x .. x + width}. */
    public void draw(UiGraphics g, Font font, String text, Component component, int x, int y, int width, int argb) {
        int overflow = font.width(text) - width;
        if (overflow <= 0) {
            g.text(font, component, x, y, argb);
            return;
        }
        long now = System.nanoTime() / 1_000_000;
        if (startMillis < 0 || !text.equals(this.text)) {
            startMillis = now;
            this.text = text;
        }
        g.enableScissor(x, y - 1, x + width, y + font.lineHeight + 1);
        g.text(font, component, x - offset(now - startMillis, overflow), y, argb);
        g.disableScissor();
    }

    /** How far the line has scrolled {@code elapsed} milliseconds into its cycle. */
    private static int offset(long elapsed, int overflow) {
        long travel = (long) (overflow * 1000 / PIXELS_PER_SECOND);
        long t = elapsed % (2 * PAUSE_MILLIS + travel);
        if (t < PAUSE_MILLIS) return 0;
        if (t >= PAUSE_MILLIS + travel) return overflow;
        return (int) ((t - PAUSE_MILLIS) * PIXELS_PER_SECOND / 1000);
    }

    /** Starts the scroll over from the line's beginning at the next draw. */
    public void reset() {
        startMillis = -1;
    }
}

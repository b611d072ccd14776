package dev.calbevel.armalib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** One line of text that, when wider than its row, pauses, scrolls to its end, pauses and starts over. */
public final class ScrollingText {
    private static final long PAUSE_MILLIS = 1000;
    private static final long PIXELS_PER_SECOND = 30;

    private String text;
    private long startMillis = -1;

    /** Draws {@code component}, whose plain form is {@code text}, in the row {@code x .. x + width}. */
    public void draw(UiGraphics g, Font font, String text, Component component, int x, int y, int width, int argb) {
        // Pixels by which the text exceeds the row. At zero or less it is drawn still, with no
        // scissor.
        int overflow = font.width(text) - width;
        if (overflow <= 0) {
            g.text(font, component, x, y, argb);
            return;
        }
        long now = System.nanoTime() / 1_000_000;
        // A new text restarts the cycle, so every line begins with the pause at its start.
        if (startMillis < 0 || !text.equals(this.text)) {
            startMillis = now;
            this.text = text;
        }
        long travel = overflow * 1000 / PIXELS_PER_SECOND;
        // Example: an overflow of 60 px gives a travel of 2000 ms and a cycle of 4000 ms. t runs
        // from -1000 to 3000, so the clamp below holds the offset at 0 for the first second and at
        // 60 for the last.
        long t = (now - startMillis) % (2 * PAUSE_MILLIS + travel) - PAUSE_MILLIS;
        // Clips the shifted text to the row, with one extra pixel above and below the line.
        g.enableScissor(x, y - 1, x + width, y + font.lineHeight + 1);
        g.text(font, component, x - (int) Math.min(overflow, Math.max(0, t * PIXELS_PER_SECOND / 1000)), y, argb);
        g.disableScissor();
    }

    /** Starts the scroll over from the line's beginning at the next draw. */
    public void reset() { startMillis = -1; }
}

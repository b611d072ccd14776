package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Text that fits: ellipsized lines, section headings and wrapped paragraphs. */
public final class UiText {
    private UiText() {}

    /** The text, cut to {@code maxWidth} with an ellipsis when it is wider. */
    public static String ellipsize(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // Width left for text beside the ellipsis. When even "..." does not fit, the result is
        // empty.
        int room = maxWidth - font.width("...");
        // Trailing spaces are stripped so that none sits before the ellipsis.
        return room < 0 ? "" : text.substring(0, fit(font, text, room)).stripTrailing() + "...";
    }

    /** The length of the longest prefix of {@code text} no wider than {@code width}. */
    private static int fit(Font font, String text, int width) {
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            // Taking the upper midpoint with lo = mid always makes progress. This assumes width
            // grows with prefix length.
            int mid = (lo + hi + 1) >>> 1;
            if (font.width(text.substring(0, mid)) <= width) lo = mid;
            else hi = mid - 1;
        }
        return lo;
    }

    /** A section heading at {@code x, y} with a hairline running on to {@code right}. */
    public static void heading(UiGraphics g, Font font, Theme theme, Component label, int x, int y, int right) {
        g.text(font, label, x, y, theme.warm());
        // The hairline runs along the middle of the line and starts 6 px after the label.
        int lineY = y + font.lineHeight / 2;
        g.fill(x + font.width(label) + 6, lineY, right, lineY + 1, theme.border());
    }

    /** Draws the text wrapped to at most {@code maxLines} lines, ellipsized when cut; returns the height drawn. */
    public static int paragraph(UiGraphics g, Font font, Component text, int x, int y, int maxWidth, int maxLines, int argb) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines survive as empty lines.
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                // Repeated spaces yield empty words, which are skipped.
                if (word.isEmpty()) continue;
                String joined = line.isEmpty() ? word : line + " " + word;
                if (font.width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(line);
                while (font.width(word) > maxWidth) {
                    // At least one character goes on each line, so a glyph wider than maxWidth
                    // cannot loop forever.
                    int cut = Math.max(1, fit(font, word, maxWidth));
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line = word;
            }
            // Every paragraph adds its last line, even an empty one.
            lines.add(line);
        }
        int shown = Math.min(lines.size(), maxLines);
        for (int i = 0; i < shown; i++) {
            String line = lines.get(i);
            // When lines are cut, the last shown line takes the next line's text and ends with an
            // ellipsis at full width.
            if (i == shown - 1 && shown < lines.size()) line = ellipsize(font, line + " " + lines.get(i + 1) + "...", maxWidth);
            g.text(font, line, x, y + i * (font.lineHeight + 1), argb);
        }
        // The line pitch is lineHeight + 1. Three lines at height 9 return 30.
        return shown * (font.lineHeight + 1);
    }
}

// Stand-in for Minecraft's Font.
package net.minecraft.client.gui;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;
    /**
     * Every code point counts as 6 pixels, unlike Minecraft's Font, which adds up each glyph's own
     * advance.
     */
    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) {
        int[] chars = {0};
        text.accept((index, style, codePoint) -> ++chars[0] > 0);
        return chars[0] * 6;
    }
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int rest = Math.max(1, maxWidth / 6) - 1;
        return Pattern.compile("(?m)[^ \n].{0," + rest + "}(?= |$)|[^ \n].{" + rest + "}").matcher(text.getString()).results()
                .map(line -> FormattedCharSequence.forward(line.group(), Style.EMPTY)).toList();
    }
    /**
     * Draws nothing here, unlike Minecraft's Font.
     */
    public void drawInBatch(FormattedCharSequence text, float x, float y, int argb, boolean shadow, Matrix4f pose,
                            MultiBufferSource buffers, DisplayMode mode, int backgroundArgb, int packedLight) {}
    public enum DisplayMode { NORMAL }
}

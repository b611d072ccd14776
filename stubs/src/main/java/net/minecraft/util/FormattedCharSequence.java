// Stand-in for Minecraft's FormattedCharSequence.
package net.minecraft.util;

import java.util.Arrays;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) if (!sink.accept(i, style, text.codePointAt(i))) return false;
            return true;
        };
    }
    static FormattedCharSequence composite(FormattedCharSequence... parts) { return sink -> Arrays.stream(parts).allMatch(p -> p.accept(sink)); }
}

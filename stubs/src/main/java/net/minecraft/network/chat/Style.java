// Stand-in for Minecraft's Style: the colour and font of a text run.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable Integer color, FontDescription font) {
    public static final Style EMPTY = new Style(null, FontDescription.DEFAULT);

    public Style withFont(FontDescription value) {
        return new Style(color, value);
    }
}

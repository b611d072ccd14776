// Stand-in for Minecraft's Style.
package net.minecraft.network.chat;

/**
 * Holds only the font in this stub; Minecraft's Style also carries colour, formatting and events.
 */
public record Style(FontDescription font) {
    public static final Style EMPTY = new Style(FontDescription.DEFAULT);
    public Style withFont(FontDescription value) { return new Style(value); }
}

// Stand-in for Minecraft's KeyboardHandler.
package net.minecraft.client;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    /**
     * Held in memory here, not the system clipboard that Minecraft uses.
     */
    private String clipboard = "";
    KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }
    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { clipboard = text; }
    public void press(int key) { if (minecraft.screen != null) minecraft.screen.keyPressed(new KeyEvent(key, 0, 0)); }
    public void type(String text) {
        for (int c : text.codePoints().toArray()) if (minecraft.screen != null) minecraft.screen.charTyped(new CharacterEvent(c, 0));
    }
}

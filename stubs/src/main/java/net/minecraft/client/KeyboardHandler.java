// Stand-in for Minecraft's KeyboardHandler: the clipboard, and key presses and typing delivered to the open screen.
package net.minecraft.client;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    public boolean press(int key, int modifiers) {
        if (minecraft.screen == null) return false;
        KeyEvent event = new KeyEvent(key, 0, modifiers);
        return minecraft.screen.keyPressed(event);
    }

    public boolean press(int key) {
        return press(key, 0);
    }

    public void type(String text) {
        text.codePoints().forEach(c -> {
            if (minecraft.screen != null) minecraft.screen.charTyped(new CharacterEvent(c, 0));
        });
    }
}

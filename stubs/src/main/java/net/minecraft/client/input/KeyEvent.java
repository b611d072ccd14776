// Stand-in for Minecraft's KeyEvent: a key press as the screens receive it (GLFW key code, scan code, modifiers).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == 256;
    }
}

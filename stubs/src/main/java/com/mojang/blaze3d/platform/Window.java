// Stand-in for Minecraft's Window.
package com.mojang.blaze3d.platform;

public record Window(int getWidth, int getHeight, int guiScale) {
    public int getGuiScaledWidth() { return (getWidth + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (getHeight + guiScale - 1) / guiScale; }
}

// Stand-in for Minecraft's MouseHandler.
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonEvent;

/**
 * Always sends button 0 and never a double-click, unlike Minecraft's handler.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    double xpos, ypos;
    MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }
    public void moveTo(double x, double y) { xpos = x; ypos = y; }
    public void click(double x, double y) { moveTo(x, y); if (minecraft.screen != null) minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, 0), false); }
}

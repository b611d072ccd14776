// Stand-in for Minecraft's MouseHandler: the pointer position (in GUI units) and clicks and scrolls delivered to the open screen.
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void moveTo(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public boolean click(double x, double y, int button) {
        moveTo(x, y);
        if (minecraft.screen == null) return false;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
        return minecraft.screen.mouseClicked(event, false);
    }

    public boolean click(double x, double y) {
        return click(x, y, 0);
    }

    public boolean scroll(double x, double y, double amount) {
        moveTo(x, y);
        return minecraft.screen != null && minecraft.screen.mouseScrolled(x, y, 0, amount);
    }
}

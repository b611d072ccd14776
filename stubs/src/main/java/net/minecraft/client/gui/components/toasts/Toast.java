// Stand-in for Minecraft's Toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
    Visibility getWantedVisibility();
    void update(ToastManager manager, long fullyVisibleFor);
    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor);
    /**
     * Abstract here; Minecraft gives getToken, width and height defaults.
     */
    Object getToken();
    int width();
    int height();
    enum Visibility { SHOW, HIDE }
}

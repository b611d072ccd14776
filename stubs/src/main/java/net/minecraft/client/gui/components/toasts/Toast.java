// Stand-in for Minecraft's Toast: a notification in the top-right corner that says when it wants to hide.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
    Object NO_TOKEN = new Object();

    int SLOT_HEIGHT = 32;

    Visibility getWantedVisibility();

    void update(ToastManager manager, long fullyVisibleFor);

    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor);

    default Object getToken() {
        return NO_TOKEN;
    }

    default int width() {
        return 160;
    }

    default int height() {
        return SLOT_HEIGHT;
    }

    enum Visibility {
        SHOW,
        HIDE
    }
}

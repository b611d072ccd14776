// Stand-in for Minecraft's ToastManager.
package net.minecraft.client.gui.components.toasts;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ToastManager {
    private final Minecraft minecraft;
    private final Map<Toast, Long> shownAt = new LinkedHashMap<>();
    private long now;
    public ToastManager(Minecraft minecraft) { this.minecraft = minecraft; }
    /**
     * Shows every toast at once, unlike Minecraft, which queues toasts when its slots are full.
     */
    public void addToast(Toast toast) { shownAt.put(toast, now); }
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        return shownAt.keySet().stream().filter(t -> type.isInstance(t) && t.getToken().equals(token)).map(type::cast).findFirst().orElse(null);
    }
    public double getNotificationDisplayTimeMultiplier() { return minecraft.options.notificationDisplayTime().get(); }
    public List<Toast> visibleToasts() { return List.copyOf(shownAt.keySet()); }
    public void update() {
        // A fixed 50 ms per update, not the real clock that Minecraft uses.
        now += 50;
        shownAt.entrySet().removeIf(e -> {
            e.getKey().update(this, now - e.getValue());
            return e.getKey().getWantedVisibility() == Toast.Visibility.HIDE;
        });
    }
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int y = 0;
        for (Toast toast : shownAt.keySet()) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(graphics.guiWidth() - toast.width(), y);
            toast.extractRenderState(graphics, minecraft.font, now - shownAt.get(toast));
            graphics.pose().popMatrix();
            y += toast.height();
        }
    }
}

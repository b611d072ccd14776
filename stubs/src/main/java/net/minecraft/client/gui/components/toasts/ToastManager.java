// Stand-in for Minecraft's ToastManager: shows toasts down the top-right corner (five slots), queues the rest, times them in client ticks.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ToastManager {
    private static final int SLOTS = 5;

    private final Minecraft minecraft;
    private final List<Toast> visible = new ArrayList<>();
    private final List<Long> shownAt = new ArrayList<>();
    private final Deque<Toast> queued = new ArrayDeque<>();
    private long now;

    public ToastManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        queued.add(toast);
    }

    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        return Stream.concat(visible.stream(), queued.stream()).filter(t -> type.isInstance(t) && t.getToken().equals(token))
                .map(type::cast).findFirst().orElse(null);
    }

    public double getNotificationDisplayTimeMultiplier() {
        return minecraft.options.notificationDisplayTime().get();
    }

    public List<Toast> visibleToasts() {
        return List.copyOf(visible);
    }

    public void update() {
        now += 50;
        for (int i = visible.size() - 1; i >= 0; i--) {
            visible.get(i).update(this, now - shownAt.get(i));
            if (visible.get(i).getWantedVisibility() == Toast.Visibility.HIDE) {
                visible.remove(i);
                shownAt.remove(i);
            }
        }
        while (!queued.isEmpty() && slots(visible) + slots(List.of(queued.peek())) <= SLOTS) {
            visible.add(queued.poll());
            shownAt.add(now);
        }
    }

    private static int slots(List<Toast> toasts) {
        return toasts.stream().mapToInt(t -> Math.max(1, (t.height() + Toast.SLOT_HEIGHT - 1) / Toast.SLOT_HEIGHT)).sum();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        for (int i = 0; i < visible.size(); i++) {
            Toast toast = visible.get(i);
            graphics.pose().pushMatrix();
            graphics.pose().translate(graphics.guiWidth() - toast.width(), slots(visible.subList(0, i)) * Toast.SLOT_HEIGHT);
            toast.extractRenderState(graphics, minecraft.font, now - shownAt.get(i));
            graphics.pose().popMatrix();
        }
    }
}

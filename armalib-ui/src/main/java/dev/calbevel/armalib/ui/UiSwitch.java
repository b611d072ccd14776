/*
 * A pill-shaped on/off widget that keeps no state of its own: each frame it reads the on/off value
 * from the supplied BooleanSupplier, and a click only runs the toggle callback. The shown state
 * changes only when that callback changes what the supplier reads. Whether it counts as active
 * combines the widget's own active flag with an optional enabled supplier.
 */
package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** An on/off switch showing a supplied state; a click asks its callback to flip it. */
public class UiSwitch extends AbstractWidget {
    public static final int WIDTH = 24;

    private final Theme theme;
    private final BooleanSupplier value;
    private final Runnable onToggle;
    /**
     * Always enabled until enabled(...) replaces this supplier.
     */
    private BooleanSupplier enabled = () -> true;

    /** A switch at {@code x, y}; the label names it for narration, the row draws its own title. */
    public UiSwitch(Theme theme, int x, int y, Component label, BooleanSupplier value, Runnable onToggle) {
        super(x, y, WIDTH, 12, label);
        this.theme = theme;
        this.value = value;
        this.onToggle = onToggle;
    }

    public UiSwitch enabled(BooleanSupplier value) {
        enabled = value;
        return this;
    }

    @Override
    public boolean isActive() { return super.isActive() && enabled.getAsBoolean(); }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onToggle.run(); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor raw, int mouseX, int mouseY, float partialTick) {
        UiGraphics g = UiGraphics.of(raw);
        boolean on = value.getAsBoolean();
        boolean active = isActive();
        // Track colour precedence: inactive beats on, on beats hover, and otherwise the border
        // colour is used.
        int track = !active ? theme.surface() : on ? theme.accent() : isHovered() ? theme.surfaceHover() : theme.border();
        UiDraw.roundRect(g, getX(), getY(), width, height, height / 2.0, track);
        // The knob is a square 4 px smaller than the height, inset 2 px; at 24 x 12 it is 8 px and
        // sits at x + 2 when off or x + 14 when on.
        int knob = height - 4;
        int knobX = on ? getX() + width - 2 - knob : getX() + 2;
        UiDraw.roundRect(g, knobX, getY() + 2, knob, knob, knob / 2.0, active ? theme.text() : theme.dim());
    }
}

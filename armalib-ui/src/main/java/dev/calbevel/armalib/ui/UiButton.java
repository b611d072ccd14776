/*
 * A themed clickable widget drawn in one of four looks. It re-reads its label, enabled and
 * selected suppliers on every render, so callers can bind them to changing state. Each setter only
 * replaces a field and returns this. Rendering paints the look's background first, then centres
 * the optional icon and the ellipsized label as one group, in a colour chosen from the look and
 * state.
 */
package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A themed button whose label, enabled and selected states are re-read every frame. */
public class UiButton extends AbstractWidget {
    /**
     * Space between the icon and the label, used only when both are present. widthFor and
     * rendering both use it.
     */
    private static final int GAP = 4;

    /** How a button is drawn: a bordered pill, a filled accent pill, bare accent text, or a bare icon. */
    public enum Look { PILL, PRIMARY, LINK, ICON }

    private final Theme theme;
    private final Look look;
    private final Runnable onPress;
    private Supplier<Component> label = Component::empty;
    private UiIcon icon;
    private double iconSize = 9;
    private BooleanSupplier enabled = () -> true;
    private BooleanSupplier selected = () -> false;
    private int accent;

    public UiButton(Theme theme, int x, int y, int w, int h, Look look, Runnable onPress) {
        super(x, y, w, h, Component.empty());
        this.theme = theme;
        this.look = look;
        this.onPress = onPress;
        // Defaults to the theme accent. Overriding it affects PRIMARY and LINK only, since PILL's
        // ring always uses theme.accent().
        this.accent = theme.accent();
    }

    /** The width that fits the label, and the icon when there is one, with padding each side. */
    public static int widthFor(Component label, boolean withIcon, double iconSize, int padding) {
        int text = Minecraft.getInstance().font.width(label);
        // For example, a 40 px label, icon size 9 and padding 6 give 12 + 40 + 9 + 4 = 65. With an
        // empty label the gap is dropped.
        return padding * 2 + text + (withIcon ? (int) Math.ceil(iconSize) + (text > 0 ? GAP : 0) : 0);
    }

    public UiButton label(Component value) { return label(() -> value); }

    public UiButton label(Supplier<Component> value) {
        label = value;
        return this;
    }

    public UiButton icon(UiIcon value) {
        icon = value;
        return this;
    }

    public UiButton iconSize(double value) {
        iconSize = value;
        return this;
    }

    public UiButton enabled(BooleanSupplier value) {
        enabled = value;
        return this;
    }

    public UiButton selected(BooleanSupplier value) {
        selected = value;
        return this;
    }

    /** The colour of a PRIMARY fill or a LINK's text, the theme's accent by default. */
    public UiButton accent(int argb) {
        accent = argb;
        return this;
    }

    public UiButton tooltip(Component value) {
        setTooltip(Tooltip.create(value));
        return this;
    }

    @Override
    public boolean isActive() { return super.isActive() && enabled.getAsBoolean(); }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress.run(); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor raw, int mouseX, int mouseY, float partialTick) {
        UiGraphics g = UiGraphics.of(raw);
        Component text = label.get();
        // The current label is stored as the widget message, so getMessage matches what is drawn.
        setMessage(text);
        boolean on = isActive();
        // Hover highlighting applies only when the button is active.
        boolean hot = on && isHovered();
        boolean chosen = selected.getAsBoolean();
        int x = getX();
        int y = getY();
        double round = height / 2.0;
        int content = on ? theme.text() : theme.dim();
        switch (look) {
            case PILL -> {
                // The outer ring is accent when selected or hovered. The fill, inset by one pixel,
                // leaves a one-pixel border.
                UiDraw.roundRect(g, x, y, width, height, round, chosen || hot ? theme.accent() : theme.border());
                UiDraw.roundRect(g, x + 1, y + 1, width - 2, height - 2, round - 1,
                        chosen ? theme.surfaceRaised() : hot ? theme.surfaceHover() : theme.surface());
            }
            case PRIMARY -> {
                // A disabled PRIMARY shows the plain surface instead of its accent. On hover a
                // second layer is drawn over the fill.
                UiDraw.roundRect(g, x, y, width, height, round, on ? accent : theme.surface());
                if (hot) UiDraw.roundRect(g, x, y, width, height, round, 0x22FFFFFF);
            }
            case LINK -> content = on ? accent : theme.dim();
            case ICON -> {
                if (hot || chosen) UiDraw.roundRect(g, x, y, width, height, 3, chosen ? theme.surfaceRaised() : theme.surfaceHover());
                // Only hover or selection changes the content colour here; otherwise it is muted.
                content = hot || chosen ? theme.text() : theme.muted();
            }
        }
        Font font = Minecraft.getInstance().font;
        int iconW = icon == null ? 0 : (int) Math.ceil(iconSize);
        int gap = icon != null && !text.getString().isEmpty() ? GAP : 0;
        // Text gets the width minus 4 px, the icon and the gap. For example, width 60, icon 9 and
        // gap 4 leave 43 px.
        String shown = UiText.ellipsize(font, text.getString(), Math.max(0, width - 4 - iconW - gap));
        int textW = font.width(shown);
        // Centres the icon, gap and text as one group. With width 60, icon 9, gap 4 and text 30,
        // left is x + 8.
        int left = x + (width - iconW - gap - textW) / 2;
        double centreY = y + height / 2.0;
        if (icon != null) UiDraw.iconCentred(g, icon, left + iconW / 2.0, centreY, (int) Math.round(iconSize), content);
        // An empty label, or one ellipsized to nothing, stops drawing after the icon.
        if (shown.isEmpty()) return;
        int textX = left + iconW + gap;
        int textY = (int) Math.round(centreY - font.lineHeight / 2.0) + 1;
        g.text(font, shown, textX, textY, content);
        // A hovered link gets a one-pixel underline in the line's last row, as wide as the drawn
        // text.
        if (look == Look.LINK && hot) g.fill(textX, textY + font.lineHeight - 1, textX + textW, textY + font.lineHeight, content);
    }
}

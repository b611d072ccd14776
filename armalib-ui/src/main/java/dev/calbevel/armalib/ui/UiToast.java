/*
 * Shows a fixed 200×40 toast through the game's toast manager, with optional artwork or icon, a
 * heading, a title and a subtitle. The Builder collects the fields into an immutable Content
 * record, and show() either adds a new toast or swaps that record into the one already queued
 * under the same token. Each update() counts the lifetime from the moment the content was last set
 * and flips the wanted visibility to HIDE once it has run out. Drawing reads the current Content,
 * so a replaced toast repaints with new text on the next frame.
 */
package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

/**
 * A toast drawn with {@link UiGraphics}, for ArmaLib's UI framework.
 */
public final class UiToast implements Toast {
    public static final int WIDTH = 200;
    public static final int HEIGHT = 40;

    private static final int ART_WIDTH = 44;
    private static final int ART_HEIGHT = 30;

    private final Object token;
    private Content content;

    /** The {@code visibleTime} value the toast should count its lifetime from, once it is shown. */
    private long shownAt;
    /**
     * Starts true so the first update() records its start time, and show() sets it again on
     * replacement so the lifetime restarts from the new content.
     */
    private boolean restarted = true;
    private Visibility visibility = Visibility.SHOW;

    private UiToast(Object token, Content content) {
        this.token = token;
        this.content = content;
    }

    public static Builder builder(Object token) {
        return new Builder(token);
    }

    @Override
    public Object getToken() {
        return token;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

    @Override
    public Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long timeSinceLastVisible) {
        if (restarted) {
            // timeSinceLastVisible keeps growing across replacements, so the start is remembered
            // rather than reset. Example: replaced at 7000 ms with displayMillis 5000 and a
            // multiplier of 1, the toast stays shown until 12000 ms.
            shownAt = timeSinceLastVisible;
            restarted = false;
        }

        // The player's notification-time setting scales the lifetime; a multiplier of 2 turns the
        // default 5000 ms into 10000 ms.
        double lifetime = content.displayMillis * manager.getNotificationDisplayTimeMultiplier();
        visibility = timeSinceLastVisible - shownAt < lifetime ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor raw, Font font, long timeSinceLastVisible) {
        draw(UiGraphics.of(raw), font);
    }

    private void draw(UiGraphics g, Font font) {
        // Reads the field once so every line drawn below uses the same Content record.
        Content c = content;
        Theme theme = c.theme;

        // The border comes from a full-size rounded rectangle in the border colour covered by one
        // inset by 1 pixel in the panel colour.
        UiDraw.roundRect(g, 0, 0, WIDTH, HEIGHT, 5, theme.border());
        UiDraw.roundRect(g, 1, 1, WIDTH - 2, HEIGHT - 2, 4, theme.panel());

        int textX;
        // A non-null result is taken to mean artwork was drawn at x 6 to 50, so the text starts at
        // 8 + 44 + 6 = 58.
        if (UiDraw.artwork(g, c.artworkUrl, 6, 5, ART_WIDTH, ART_HEIGHT, 3, theme.panel()) != null) {
            textX = 8 + ART_WIDTH + 6;
        } else if (c.icon != null) {
            UiDraw.iconCentred(g, c.icon, 18, 20, 16, theme.accent());
            textX = 36;
        } else {
            textX = 11;
        }

        // Leaves a 7-pixel right margin: 135 pixels of text with artwork, 157 with an icon and 182
        // with neither.
        int textWidth = WIDTH - textX - 7;
        if (c.heading != null) g.text(font, c.heading, textX, 6, theme.accent());
        if (c.title != null) g.text(font, UiText.ellipsize(font, c.title, textWidth), textX, 17, theme.text());
        // An empty subtitle is skipped as well as a null one.
        if (c.subtitle != null && !c.subtitle.isEmpty()) {
            g.text(font, UiText.ellipsize(font, c.subtitle, textWidth), textX, 28, theme.muted());
        }
    }

    private record Content(
            Theme theme,
            UiIcon icon,
            Component heading,
            String title,
            String subtitle,
            String artworkUrl,
            long displayMillis
    ) {
    }

    public static final class Builder {
        private final Object token;
        private Theme theme = Theme.DEFAULT;
        private UiIcon icon;
        private Component heading;
        private String title;
        private String subtitle;
        private String artworkUrl;
        /**
         * Five seconds before the notification-time multiplier is applied.
         */
        private long displayMillis = 5000L;

        private Builder(Object token) {
            this.token = Objects.requireNonNull(token, "token");
        }

        public Builder theme(Theme value) {
            this.theme = Objects.requireNonNull(value);
            return this;
        }

        public Builder icon(UiIcon value) {
            this.icon = value;
            return this;
        }

        public Builder heading(Component value) {
            this.heading = value;
            return this;
        }

        public Builder title(String value) {
            this.title = value;
            return this;
        }

        public Builder subtitle(String value) {
            this.subtitle = value;
            return this;
        }

        /** Artwork url shown to the left of the text. */
        public Builder artwork(String value) {
            this.artworkUrl = value;
            return this;
        }

        public Builder displayMillis(long value) {
            this.displayMillis = value;
            return this;
        }

        /** Shows the toast, or replaces the content of one already showing under the same token. */
        public void show() {
            Content content = new Content(theme, icon, heading, title, subtitle, artworkUrl, displayMillis);
            ToastManager toasts = Minecraft.getInstance().getToastManager();

            // Looking up by class and token makes repeated show() calls for one token update a
            // single toast instead of stacking new ones.
            UiToast existing = toasts.getToast(UiToast.class, token);
            if (existing != null) {
                existing.content = content;
                existing.restarted = true;
            } else {
                toasts.addToast(new UiToast(token, content));
            }
        }
    }
}

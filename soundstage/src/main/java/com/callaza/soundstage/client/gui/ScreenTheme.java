package com.callaza.soundstage.client.gui;

import dev.calbevel.armalib.core.ui.Theme;

/** Soundstage's palette, shared by all its screens and toasts. */
public final class ScreenTheme {
    /**
     * Every screen and toast reads this one value, so changing it restyles them all.
     */
    public static final Theme THEME = Theme.DEFAULT;

    private ScreenTheme() {}
}

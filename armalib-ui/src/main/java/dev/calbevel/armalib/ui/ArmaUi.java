package dev.calbevel.armalib.ui;

import org.slf4j.LoggerFactory;

/** ArmaLib's UI module: its id, which names its translations and textures, and its client start. */
public final class ArmaUi {
    /**
     * Also the namespace of the texture ids that UiDraw registers for artwork.
     */
    public static final String MOD_ID = "armalib_ui";

    private ArmaUi() {}

    public static void initClient() { LoggerFactory.getLogger(MOD_ID).info("ArmaLib UI ready"); }
}

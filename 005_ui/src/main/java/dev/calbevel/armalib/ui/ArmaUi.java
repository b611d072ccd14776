package dev.calbevel.armalib.ui;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** ArmaLib's UI module: its id, which names its translations and textures, and its client start. */
public final class ArmaUi {
    public static final String MOD_ID = "armalib_ui";
    private static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    private ArmaUi() {
    }

    /** Starts the UI module on the client. */
    public static void initClient() {
        LOG.info("ArmaLib UI ready");
    }
}

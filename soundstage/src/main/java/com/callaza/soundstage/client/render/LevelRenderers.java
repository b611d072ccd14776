package com.callaza.soundstage.client.render;

import net.minecraft.client.Minecraft;

/** Whole-level chunk rebuilds. */
public final class LevelRenderers {
    private LevelRenderers() {
    }

    /** Marks every chunk section of the level renderer for rebuilding. */
    public static void rebuildAll() {
        Minecraft.getInstance().levelRenderer.allChanged();
    }
}

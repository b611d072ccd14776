/*
 * Server options, registered once when the class initialises and read through static getters. The
 * media folder is resolved against the game directory on each call.
 */
package com.callaza.soundstage.config;

import dev.calbevel.armalib.config.ArmaConfig;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Soundstage's server options, in {@code config/soundstage.json}. */
public final class SoundstageConfig extends ArmaConfig.Spec {
    private static final SoundstageConfig INSTANCE = ArmaConfig.register(new SoundstageConfig());

    private final ArmaConfig.Option<Boolean> enableMediaFolder = define("enableMediaFolder", true);
    private final ArmaConfig.Option<String> mediaFolder = define("mediaFolder", "soundstage_media");

    private SoundstageConfig() { super("soundstage", false); }

    public static boolean enableMediaFolder() { return INSTANCE.enableMediaFolder.get(); }

    /** The media folder, relative to the game directory. */
    public static Path mediaFolder() { return FabricLoader.getInstance().getGameDir().resolve(INSTANCE.mediaFolder.get()); }
}

/*
 * Static getters over the current appearance spec. A default spec serves reads until install swaps
 * in the registered one; volatile makes that swap visible to reads on any thread.
 */
package com.callaza.soundstage.config;

import dev.calbevel.armalib.config.ArmaConfig;

/** The client appearance settings. */
public final class SoundstageAppearance {
    public enum SubtitleSize { SMALL, MEDIUM, LARGE }

    private static volatile AppearanceConfigSpec spec = new AppearanceConfigSpec();

    private SoundstageAppearance() {}

    /**
     * Keeps the instance that ArmaConfig.register returns, which every getter then reads.
     */
    public static void install(AppearanceConfigSpec value) { spec = ArmaConfig.register(value); }

    public static boolean trackChangeToast() { return spec.trackChangeToast.get(); }

    public static boolean trackChangeToastArtwork() { return spec.trackChangeToastArtwork.get(); }

    public static boolean showSubtitles() { return spec.showSubtitles.get(); }

    public static SubtitleSize subtitleSize() { return spec.subtitleSize.get(); }

    /** How far speaker cones move with the music; 0 holds them still. */
    public static float driverExcursionGain() { return spec.driverExcursionGain.get().floatValue(); }
}

/*
 * Client appearance options with their defaults, read through SoundstageAppearance. Excursion gain
 * defaults to 1.0 and is bounded from 0.0 to 4.0. The fields are package-private so those getters
 * can reach them.
 */
package com.callaza.soundstage.config;

import dev.calbevel.armalib.config.ArmaConfig;

/** Soundstage's client appearance options. */
public final class AppearanceConfigSpec extends ArmaConfig.Spec {
    final ArmaConfig.Option<Boolean> trackChangeToast = define("trackChangeToast", true);
    final ArmaConfig.Option<Boolean> trackChangeToastArtwork = define("trackChangeToastArtwork", true);
    final ArmaConfig.Option<Boolean> showSubtitles = define("showSubtitles", true);
    final ArmaConfig.Option<SoundstageAppearance.SubtitleSize> subtitleSize =
            define("subtitleSize", SoundstageAppearance.SubtitleSize.MEDIUM);
    final ArmaConfig.Option<Double> driverExcursionGain = define("driverExcursionGain", 1.0, 0.0, 4.0);

    public AppearanceConfigSpec() { super("soundstage-appearance", true); }
}

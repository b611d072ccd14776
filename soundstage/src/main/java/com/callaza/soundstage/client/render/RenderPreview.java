package com.callaza.soundstage.client.render;

/** Preview and debug overrides the renderers read. */
public final class RenderPreview {
    private RenderPreview() {}

        /**
         * Each switch is false until set, as Java defaults static booleans.
         */
        public static boolean suppressBlendedPasses, suppressTubeHalo, wooferFullBright, wooferPinnedAtRest, bypassGeometryCache, forceRecordedReplay;
    /** Forced tube glow, party level and peak, cone excursion, or null. */
    public static Float tubeGlow, partyLevel, speakerExcursion;
}

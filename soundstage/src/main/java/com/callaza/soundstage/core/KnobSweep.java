package com.callaza.soundstage.core;

/** The pointer of a knob sweeping 270 degrees. */
public final class KnobSweep {
    private KnobSweep() {}

    /** Unit direction {x, y} of the knob at {@code fraction} (0..1). */
    public static float[] direction(float fraction) {
        // The fraction is clamped first. 0 gives -135°, 0.5 gives 0°, and 1 gives +135°.
        double angle = Math.toRadians(-135 + 270 * Math.max(0, Math.min(1, fraction)));
        // x is the sine and y the cosine, so 0.5 points straight up: {0, 1}.
        return new float[] {(float) Math.sin(angle), (float) Math.cos(angle)};
    }
}

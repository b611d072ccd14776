package dev.calbevel.armalib.core.ui;

/** A palette of ARGB colours shared by screens, widgets and toasts. */
public record Theme(int backdrop, int panel, int header, int border, int surface, int surfaceHover, int surfaceRaised,
                    int text, int muted, int dim, int accent, int success, int warm, int danger) {
    /** ArmaLib's dark palette. */
    public static final Theme DEFAULT = new Theme(0x99000000, 0xF01B1D22, 0xF024272E, 0xFF3A3F4A, 0xFF262930,
            0xFF30343D, 0xFF3A3F4A, 0xFFE8EAED, 0xFFA9AEB8, 0xFF6E7480, 0xFF5AA9FF, 0xFF5BD27A, 0xFFF2B45A, 0xFFF2605A);
}

package com.callaza.soundstage.core;

/** The acoustic profile of a kind of speaker; equal for equal block paths. */
public enum SpeakerAcoustics {
    FULL_RANGE, SATELLITE, CENTER, SUBWOOFER, PARTY_BOX;

    /** The profile of the speaker block with this registry path. */
    public static SpeakerAcoustics forBlockPath(String path) {
        // Any unlisted path plays as FULL_RANGE. A null path throws, because a switch on a null
        // String throws.
        return switch (path) {
            case "satellite_speaker" -> SATELLITE;
            case "center_speaker" -> CENTER;
            case "subwoofer" -> SUBWOOFER;
            case "party_box" -> PARTY_BOX;
            default -> FULL_RANGE;
        };
    }
}

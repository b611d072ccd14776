package com.callaza.soundstage.core;

/** Which channel a speaker plays, MONO mixing both. */
public enum ChannelMode {
    /**
     * AudioPacket sends these by ordinal and routing packets send them by name. Reordering or
     * renaming the constants changes what both sides decode.
     */
    MONO, LEFT, RIGHT
}

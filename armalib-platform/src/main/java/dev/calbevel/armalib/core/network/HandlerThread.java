package dev.calbevel.armalib.core.network;

/** The thread a payload's handler runs on once the payload has been decoded. */
public enum HandlerThread {
    /** The network thread that decoded the payload. */
    NETWORK,
    /** The receiving side's main thread. */
    MAIN
}

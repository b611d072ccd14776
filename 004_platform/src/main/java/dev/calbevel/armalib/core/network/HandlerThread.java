package dev.calbevel.armalib.core.network;

/** The thread a payload's handler runs on once the payload has been decoded. */
public enum HandlerThread {
    /** The network thread that decoded the payload; for handlers that must not wait for a tick. */
    NETWORK,
    /** The receiving side's main thread (the server thread, or the client thread). */
    MAIN
}

package dev.calbevel.armalib.platform.block;

/** A block entity told once it has joined a level, on the server and on the client. */
public interface LoadAware {
    /**
     * It runs on both sides, so the code here must not assume server-only state.
     */
    void onLoad();
}

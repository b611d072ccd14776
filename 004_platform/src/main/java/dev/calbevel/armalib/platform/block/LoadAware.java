package dev.calbevel.armalib.platform.block;

/** A block entity that wants to know when it has joined a level. */
public interface LoadAware {

    /** Called once the block entity has joined a level, on the server and on the client. */
    void onLoad();
}

package dev.calbevel.armalib.platform.network;

import net.minecraft.server.level.ServerPlayer;

/** What a server-side payload handler gets besides the payload. */
public interface ServerPayloadContext {
    /**
     * The player who sent the payload.
     */
    ServerPlayer player();

    /** Runs {@code task} on the server thread. */
    void queue(Runnable task);
}

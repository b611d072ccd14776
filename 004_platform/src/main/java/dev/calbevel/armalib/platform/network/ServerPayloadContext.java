package dev.calbevel.armalib.platform.network;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** What a server-side payload handler gets besides the payload. */
public interface ServerPayloadContext {

    /** The player who sent the payload, or {@code null} once they have left. */
    @Nullable
    ServerPlayer player();

    /** Runs {@code task} on the server thread. */
    void queue(Runnable task);
}

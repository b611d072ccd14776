package dev.calbevel.armalib.platform.client.event;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

/** Events of the local player's session. */
public final class ClientPlayerEvents {
    private ClientPlayerEvents() {}

    /** Fired when the client disconnects from its server. */
    public static final Event<Leave> LEAVE = new Event<>();
    /** Fired when the local player moves into another level. */
    public static final Event<LevelChanged> LEVEL_CHANGED = new Event<>();

    /** A disconnect listener; {@code player} is null when none was spawned. */
    public interface Leave {
        /**
         * The player is null if the client left before one was spawned.
         */
        void onLeave(@Nullable LocalPlayer player);
    }

    public interface LevelChanged {
        /**
         * Both levels are given, so a listener can tear down state tied to the old one.
         */
        void onLevelChanged(ClientLevel oldLevel, ClientLevel newLevel);
    }
}

package dev.calbevel.armalib.platform;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/** Facts about the platform the library runs on. */
public final class Platform {
    private Platform() {}

    /** Whether this is a physical client (its integrated server included), not a dedicated server. */
    public static boolean isClient() {
        // The launched environment decides this, not the thread that asks.
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }
}

package dev.calbevel.armalib.platform;

import dev.calbevel.armalib.platform.impl.fabric.ArmaPlatformFabric;

/** Facts about the platform the library runs on. */
public final class Platform {
    private Platform() {}

    /** Whether this is a physical client (its integrated server included), not a dedicated server. */
    public static boolean isClient() {
        return ArmaPlatformFabric.isClient();
    }
}

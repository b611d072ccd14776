package com.callaza.soundstage.platforms.fabric;

import com.callaza.soundstage.client.SoundstageClientInit;
import com.callaza.soundstage.config.AppearanceConfigSpec;
import com.callaza.soundstage.config.SoundstageAppearance;

import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric client entrypoint. Installs the appearance config then runs
 * the shared client init and setup.
 */
public final class SoundstageFabricClient implements ClientModInitializer {
    /**
     * Fabric calls this once at startup, and only on the physical client.
     */
    @Override
    public void onInitializeClient() {
        // Installed before the shared init, so it is in place when that code runs.
        SoundstageAppearance.install(new AppearanceConfigSpec());
        SoundstageClientInit.clientEntrypoint();
        SoundstageClientInit.clientSetup();
    }
}

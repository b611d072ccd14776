/*
 * Fabric common entrypoint: when the loader initializes the mod, it runs ArmaConfig.init.
 */
package dev.calbevel.armalib.config.impl.fabric;

import dev.calbevel.armalib.config.ArmaConfig;

import net.fabricmc.api.ModInitializer;

public final class ArmaConfigFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ArmaConfig.init();
    }
}

/*
 * Fabric client entrypoint that runs ArmaConfig.initClient when the loader initializes client-side
 * mods, so only on clients.
 */
package dev.calbevel.armalib.config.impl.fabric;

import dev.calbevel.armalib.config.ArmaConfig;

import net.fabricmc.api.ClientModInitializer;

public final class ArmaConfigFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ArmaConfig.initClient();
    }
}

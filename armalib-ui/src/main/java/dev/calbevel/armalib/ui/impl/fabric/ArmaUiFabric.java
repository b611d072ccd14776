/*
 * Runs the shared client setup when Fabric initialises the mod on the client.
 */
package dev.calbevel.armalib.ui.impl.fabric;

import dev.calbevel.armalib.ui.ArmaUi;

import net.fabricmc.api.ClientModInitializer;

public final class ArmaUiFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ArmaUi.initClient();
    }
}

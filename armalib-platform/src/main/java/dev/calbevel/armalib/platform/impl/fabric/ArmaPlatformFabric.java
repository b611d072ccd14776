/*
 * Relays Fabric's server block entity load event by calling onLoad on each loaded block entity
 * that implements LoadAware; all others are ignored.
 */
package dev.calbevel.armalib.platform.impl.fabric;

import dev.calbevel.armalib.platform.block.LoadAware;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;

public final class ArmaPlatformFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof LoadAware aware) aware.onLoad();
        });
    }
}

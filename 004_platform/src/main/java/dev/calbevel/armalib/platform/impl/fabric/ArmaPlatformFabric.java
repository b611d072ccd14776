package dev.calbevel.armalib.platform.impl.fabric;

import dev.calbevel.armalib.platform.block.LoadAware;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class ArmaPlatformFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof LoadAware aware) {
                aware.onLoad();
            }
        });
    }

    /** Whether Fabric runs as a physical client. */
    public static boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }
}

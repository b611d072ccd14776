/*
 * Runs once at mod start-up: it loads the config, registers content and network payloads, and
 * hooks the audio tick into the server loop.
 */
package com.callaza.soundstage.platforms.fabric;

import com.callaza.soundstage.audio.AudioManager;
import com.callaza.soundstage.config.SoundstageConfig;
import com.callaza.soundstage.network.NetworkHandler;
import com.callaza.soundstage.registry.ModBlockEntities;
import com.callaza.soundstage.registry.ModBlocks;
import com.callaza.soundstage.registry.ModComponents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/** Fabric common entrypoint: registers the content and payloads. */
public final class SoundstageFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        SoundstageConfig.enableMediaFolder(); // loads the options, writing config/soundstage.json when missing
        // Each register() here has an empty body; calling it forces the class to load, which runs
        // its static registrations at this point.
        ModComponents.register();
        ModBlocks.register();
        ModBlockEntities.register();
        NetworkHandler.init();
        ServerTickEvents.END_SERVER_TICK.register(AudioManager::tick);
    }
}

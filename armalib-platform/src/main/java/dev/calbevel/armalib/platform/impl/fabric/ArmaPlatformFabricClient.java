/*
 * Subscribes to Fabric API client events at client start and re-fires them as ArmaLib events: tick
 * end, stopping, disconnect, level change, block entity load and the after-entities render point.
 * lastLevel is written at each tick end, cleared on disconnect and compared on a world change. A
 * level change is therefore reported only between two distinct known levels.
 */
package dev.calbevel.armalib.platform.impl.fabric;

import dev.calbevel.armalib.platform.block.LoadAware;
import dev.calbevel.armalib.platform.client.event.ClientLifecycleEvents;
import dev.calbevel.armalib.platform.client.event.ClientPlayerEvents;
import dev.calbevel.armalib.platform.client.event.ClientTickEvents;
import dev.calbevel.armalib.platform.client.event.LevelRenderEvents;
import dev.calbevel.armalib.platform.impl.LevelRenderHooks;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.multiplayer.ClientLevel;

/** Fires ArmaLib's client events from Fabric API's. */
public final class ArmaPlatformFabricClient implements ClientModInitializer {
    /** The level the client was in at its last tick or level change. */
    private static ClientLevel lastLevel;

    @Override
    public void onInitializeClient() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Stored before listeners fire, so a later world change compares against the level of
            // the latest tick.
            lastLevel = client.level;
            ClientTickEvents.POST.fire(l -> l.onTick(client));
        });
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.register(
                client -> ClientLifecycleEvents.STOPPING.fire(l -> l.onStopping(client)));
        ClientPlayConnectionEvents.DISCONNECT.register(client -> {
            // Cleared so that the first world after a reconnect is not reported as a change from
            // the previous session's level.
            lastLevel = null;
            ClientPlayerEvents.LEAVE.fire(l -> l.onLeave(client.player));
        });
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.register((client, level) -> {
            ClientLevel old = lastLevel;
            lastLevel = level;
            // Nothing fires when no level was known, as on first joining, or when the same level
            // is set again.
            if (old != null && old != level) ClientPlayerEvents.LEVEL_CHANGED.fire(l -> l.onLevelChanged(old, level));
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof LoadAware aware) aware.onLoad();
        });
        // Fabric's after-entities point drives ArmaLib's after-block-entities event, with the
        // matrices that LevelRenderHooks.begin captured for this frame.
        WorldRenderEvents.AFTER_ENTITIES.register(() -> LevelRenderHooks.fire(LevelRenderEvents.AFTER_BLOCK_ENTITIES));
    }
}

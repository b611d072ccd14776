// Stand-in for Fabric API's ServerBlockEntityEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ServerBlockEntityEvents {
    private ServerBlockEntityEvents() {}
    public static final Event<Load> BLOCK_ENTITY_LOAD = new Event<>(Load.class);
    public interface Load { void onLoad(BlockEntity blockEntity, ServerLevel level); }
}

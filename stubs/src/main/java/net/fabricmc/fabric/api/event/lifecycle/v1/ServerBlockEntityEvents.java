// Stand-in for Fabric API's ServerBlockEntityEvents: the stand-in level fires BLOCK_ENTITY_LOAD when a block entity joins a server level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Server block entity callbacks. */
public final class ServerBlockEntityEvents {
    private ServerBlockEntityEvents() {}

    /** Called when a block entity is added to a server level. */
    public static final Event<Load> BLOCK_ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (blockEntity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(blockEntity, level);
                }
            });

    /** A block entity load callback. */
    @FunctionalInterface
    public interface Load {
        void onLoad(BlockEntity blockEntity, ServerLevel level);
    }
}

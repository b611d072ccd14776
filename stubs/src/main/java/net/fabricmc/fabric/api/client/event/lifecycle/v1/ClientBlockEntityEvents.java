// Stand-in for Fabric API's ClientBlockEntityEvents: the stand-in level fires BLOCK_ENTITY_LOAD when a block entity joins a client level.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Client block entity callbacks. */
public final class ClientBlockEntityEvents {
    private ClientBlockEntityEvents() {}

    /** Called when a block entity is added to a client level. */
    public static final Event<Load> BLOCK_ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (blockEntity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(blockEntity, level);
                }
            });

    /** A block entity load callback. */
    @FunctionalInterface
    public interface Load {
        void onLoad(BlockEntity blockEntity, ClientLevel level);
    }
}

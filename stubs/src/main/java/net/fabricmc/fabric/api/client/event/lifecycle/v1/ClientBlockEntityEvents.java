// Stand-in for Fabric API's ClientBlockEntityEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientBlockEntityEvents {
    private ClientBlockEntityEvents() {}
    /**
     * Only the load event; Fabric API also has BLOCK_ENTITY_UNLOAD.
     */
    public static final Event<Load> BLOCK_ENTITY_LOAD = new Event<>(Load.class);
    public interface Load { void onLoad(BlockEntity blockEntity, ClientLevel level); }
}

// Stand-in for Minecraft's ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

public class ClientLevel extends Level {
    private final Queue<Runnable> incoming = new ConcurrentLinkedQueue<>();
    public ClientLevel() { super(true); }
    @Override public List<Player> players() { return getEntitiesOfClass(Player.class, null); }
    public void addEntity(Entity entity) { addFreshEntity(entity); }
    /**
     * Updates are queued and applied on the next tick here, whereas Minecraft's client sets the
     * block state as the packet is handled.
     */
    public void receiveBlockUpdate(BlockPos pos, BlockState state, CompoundTag tag) {
        incoming.add(() -> {
            setBlock(pos, state, 0);
            BlockEntity be = getBlockEntity(pos);
            if (be != null && tag != null && !tag.isEmpty()) be.loadWithComponents(TagValueInput.create(ProblemReporter.LOGGING, registryAccess(), tag));
        });
    }
    public void tick(BooleanSupplier hasTimeLeft) { for (Runnable r; (r = incoming.poll()) != null; ) r.run(); tickWorld(); }
    @Override protected void onBlockEntityLoad(BlockEntity be) { ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(be, this); }
}

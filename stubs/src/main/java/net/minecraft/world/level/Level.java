// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private long gameTime;
    protected Level(boolean clientSide) { this.clientSide = clientSide; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    /**
     * Gives empty registries here, where Minecraft gives the level's own registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    /**
     * Every position counts as loaded in this stub; Minecraft checks the build height and whether
     * the chunk is loaded.
     */
    public boolean isLoaded(BlockPos pos) { return true; }
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (old.getBlock() == state.getBlock()) {
            if (be != null) be.setBlockState(state);
        } else {
            if (be != null && !clientSide) be.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
            BlockEntity created = state.getBlock() instanceof EntityBlock block ? block.newBlockEntity(pos, state) : null;
            if (created != null) setBlockEntity(created);
        }
        // Only the client-update flag is read here; UPDATE_NEIGHBORS notifies no neighbours, which
        // Minecraft does, and there is no build-height check.
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        onBlockEntityLoad(be);
    }
    protected void onBlockEntityLoad(BlockEntity be) {}
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.setRemoved(); }
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public abstract List<? extends Player> players();
    public boolean addFreshEntity(Entity entity) { entity.setLevel(this); return entities.add(entity); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return entities.stream().filter(e -> type.isInstance(e) && (area == null || e.getBoundingBox().intersects(area))).map(type::cast).toList();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickWorld() {
        gameTime++;
        entities.forEach(Entity::tick);
        for (BlockEntity be : blockEntities()) {
            BlockState state = getBlockState(be.getBlockPos());
            if (be.isRemoved() || !be.getType().isValid(state) || !(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }
}

// Stand-in for Minecraft's ServerLevel: the server's world; ticks, and ships block changes to its client level.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private @Nullable ClientLevel clientLevel;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void setClientLevel(@Nullable ClientLevel client) {
        clientLevel = client;
        if (client == null) return;
        for (BlockEntity be : blockEntities()) {
            client.receiveBlockUpdate(be.getBlockPos(), be.getBlockState(), be.getUpdateTag(registryAccess()).copy());
        }
    }

    public @Nullable ClientLevel getClientLevel() {
        return clientLevel;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        tickWorld();
    }

    @Override
    protected void onBlockEntityLoad(BlockEntity be) {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(be, this);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = clientLevel;
        if (client == null) return;
        BlockEntity be = getBlockEntity(pos);
        CompoundTag tag = be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                ? packet.getTag().copy() : null;
        client.receiveBlockUpdate(pos, getBlockState(pos), tag);
    }
}

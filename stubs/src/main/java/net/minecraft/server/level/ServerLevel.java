// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private ClientLevel clientLevel;
    private final Set<BlockPos> changed = ConcurrentHashMap.newKeySet();
    public ServerLevel(MinecraftServer server) { super(false); this.server = server; }
    public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, null); }
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void setClientLevel(ClientLevel client) { clientLevel = client; }
    @Override protected void onBlockEntityLoad(BlockEntity be) { ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(be, this); }
    /**
     * Changes are recorded only while a client level is attached and are handed straight to it in
     * tick, not sent as packets to players.
     */
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { if (clientLevel != null) changed.add(pos); }
    public void tick(BooleanSupplier hasTimeLeft) {
        tickWorld();
        for (BlockPos pos : List.copyOf(changed)) {
            changed.remove(pos);
            BlockEntity be = getBlockEntity(pos);
            ClientboundBlockEntityDataPacket packet = be == null ? null : be.getUpdatePacket();
            clientLevel.receiveBlockUpdate(pos, getBlockState(pos), packet == null ? null : packet.getTag().copy());
        }
    }
}

// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements Executor {
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess registryAccess() { return overworld.registryAccess(); }
    @Override public void execute(Runnable task) { if (Thread.currentThread() == serverThread) task.run(); else tasks.add(task); }
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        // Only the one overworld ticks and only END_SERVER_TICK fires; Fabric also fires
        // START_SERVER_TICK.
        overworld.tick(() -> true);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
    public int getTickCount() { return tickCount; }
}

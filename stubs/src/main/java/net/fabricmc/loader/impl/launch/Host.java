// Stand-in for Fabric Loader's launcher and the game's start.
package net.fabricmc.loader.impl.launch;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.launch.MixinAgent;

/** The running game: one integrated server and the client, one player on both sides, driven by {@link #tick()}. */
public final class Host {
    private static final List<String> RAN = new ArrayList<>();
    private final Minecraft client;
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer player;
    private final LocalPlayer localPlayer;

    private Host(Minecraft client) {
        this.client = client;
        if (client.level != null) client.disconnect();
        ServerLevel level = server.overworld();
        ClientLevel clientLevel = new ClientLevel();
        level.setClientLevel(clientLevel);
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
        player = new ServerPlayer(server, level, id, "Player");
        level.addNewPlayer(player);
        localPlayer = new LocalPlayer(clientLevel, id, "Player");
        clientLevel.addEntity(localPlayer);
        client.level = clientLevel;
        client.player = localPlayer;
        client.setSingleplayerServer(server);
    }

    /** Starts the game: the first call runs every {@code main} then every {@code client} entrypoint; each call opens a new world. */
    public static synchronized Host start() {
        Minecraft client = Minecraft.getInstance();
        if (RAN.isEmpty()) {
            FabricLoader loader = FabricLoader.getInstance();
            for (ModInitializer entrypoint : loader.getEntrypoints("main", ModInitializer.class)) {
                RAN.add("main " + entrypoint.getClass().getName());
                entrypoint.onInitialize();
            }
            for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
                RAN.add("client " + entrypoint.getClass().getName());
                entrypoint.onInitializeClient();
            }
            client.reloadResourcePacks();
        }
        return new Host(client);
    }

    /** The entrypoints run so far, as {@code "<key> <class>"}, in order. */
    public static List<String> entrypointsRan() { return RAN; }

    /** One game tick: the server ticks, then the client ticks and renders a frame; payloads in flight land first. */
    public void tick() {
        LocalConnection.flush();
        server.tickServer();
        LocalConnection.flush();
        client.tick();
        client.gameRenderer.renderLevel(client.getDeltaTracker());
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }
    public MinecraftServer server() { return server; }
    public ServerLevel serverLevel() { return server.overworld(); }
    public ClientLevel clientLevel() { return localPlayer.level(); }
    public ServerPlayer player() { return player; }
    public LocalPlayer localPlayer() { return localPlayer; }

    /** Starts the game, runs a second of ticks, prints what it ran, stops the client and exits. */
    public static void main(String[] args) {
        Host host = start();
        host.tick(20);
        System.out.println("Mods: " + String.join(", ", FabricLoader.getInstance().modIds()));
        RAN.forEach(e -> System.out.println("Entrypoint " + e));
        MixinAgent.applied().forEach(m -> System.out.println("Mixin " + m));
        System.out.println("Ran " + host.server.getTickCount() + " ticks with " + host.player.getName().getString());
        host.client.stop();
        System.exit(0);
    }
}

// Stand-in for Fabric Loader's launcher and the game's start: runs the mods' entrypoints, then opens an integrated world.
package net.fabricmc.loader.impl.launch;

import java.nio.charset.StandardCharsets;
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
    private static boolean initialised;

    private final Minecraft client;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final LocalPlayer localPlayer;

    private Host(final Minecraft client) {
        this.client = client;
        if (client.level != null) {
            client.disconnect(); // leaves the world a previous start opened
        }
        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ClientLevel clientLevel = new ClientLevel();
        level.setClientLevel(clientLevel);
        // The offline-mode id Minecraft derives from the player's name.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, level, id, "Player");
        level.addNewPlayer(player);
        localPlayer = new LocalPlayer(clientLevel, id, "Player");
        clientLevel.addEntity(localPlayer);
        client.level = clientLevel;
        client.player = localPlayer;
        client.setSingleplayerServer(server);
    }

    /**
     * Starts the game on this thread: the first call runs every {@code main} then every {@code client} entrypoint
     * (mixins are already applied by the agent); each call opens a new integrated world.
     */
    public static synchronized Host start() {
        if (!MixinAgent.isActive()) {
            throw new IllegalStateException("The mixin agent is not running: start java with -javaagent:<stubs jar>");
        }
        Minecraft client = Minecraft.getInstance();
        if (!initialised) {
            initialised = true;
            FabricLoader loader = FabricLoader.getInstance();
            for (ModInitializer entrypoint : loader.getEntrypoints("main", ModInitializer.class)) {
                RAN.add("main " + entrypoint.getClass().getName());
                entrypoint.onInitialize();
            }
            for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
                RAN.add("client " + entrypoint.getClass().getName());
                entrypoint.onInitializeClient();
            }
            // The game's first resource load, after the mods are initialised.
            client.reloadResourcePacks();
        }
        return new Host(client);
    }

    /** The entrypoints run so far, as {@code "<key> <class>"}, in order. */
    public static List<String> entrypointsRan() {
        return List.copyOf(RAN);
    }

    /** One game tick: the server ticks, then the client ticks and renders a frame; payloads in flight land first. */
    public void tick() {
        LocalConnection.flush();
        server.tickServer();
        LocalConnection.flush();
        client.tick();
        client.gameRenderer.renderLevel(client.getDeltaTracker());
    }

    /** {@code ticks} game ticks. */
    public void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel serverLevel() {
        return server.overworld();
    }

    public ClientLevel clientLevel() {
        return localPlayer.level();
    }

    public ServerPlayer player() {
        return player;
    }

    public LocalPlayer localPlayer() {
        return localPlayer;
    }

    /** Starts the game, runs a second of ticks, prints what it ran and exits. */
    public static void main(final String[] args) {
        Host host = start();
        host.tick(20);
        System.out.println("Mods: " + String.join(", ", FabricLoader.getInstance().modIds()));
        entrypointsRan().forEach(e -> System.out.println("Entrypoint " + e));
        MixinAgent.applied().forEach(m -> System.out.println("Mixin " + m));
        System.out.println("Ran " + host.server.getTickCount() + " ticks with " + host.player.getName().getString());
        System.exit(0);
    }
}

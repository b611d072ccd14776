// Stand-in for Minecraft's Minecraft (the client).
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window(1280, 720, 2);
    private final ToastManager toastManager = new ToastManager(this);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget;
    private MinecraftServer singleplayerServer;
    private Minecraft() { instance = this; mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight()); }
    /**
     * Creates the client on the first call in this stub; Minecraft sets the instance once at
     * startup.
     */
    public static synchronized Minecraft getInstance() { return instance != null ? instance : new Minecraft(); }
    public void execute(Runnable task) { tasks.add(task); }
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (screen != null) screen.tick();
        if (level != null) level.tick(() -> true);
        soundManager.tick();
        toastManager.update();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
    public void setLevel(ClientLevel level) {
        this.level = level;
        if (player != null) { player.setLevel(level); level.addEntity(player); }
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.invoker().afterWorldChange(this, level);
    }
    public void disconnect() { ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this); player = null; level = null; singleplayerServer = null; }
    public void stop() { ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this); }
    /**
     * Runs the registered reloaders at once against the classpath here; Minecraft reloads
     * asynchronously from the selected packs.
     */
    public void reloadResourcePacks() {
        for (var listener : ResourceLoader.get(PackType.CLIENT_RESOURCES).reloaders()) listener.reload(ResourceManager.CLASSPATH);
    }
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public GuiGraphicsExtractor extractGui() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        int x = (int) mouseHandler.xpos, y = (int) mouseHandler.ypos;
        if (screen != null) screen.extractBackground(graphics, x, y, 1.0F);
        if (screen != null) screen.extractRenderState(graphics, x, y, 1.0F);
        toastManager.extractRenderState(graphics);
        return graphics;
    }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(MinecraftServer server) { singleplayerServer = server; }
    public Window getWindow() { return window; }
    public ToastManager getToastManager() { return toastManager; }
    public SoundManager getSoundManager() { return soundManager; }
    /**
     * Always one partial tick in this stub.
     */
    public DeltaTracker getDeltaTracker() { return runsNormally -> 1.0F; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public TextureManager getTextureManager() { return textureManager; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
}

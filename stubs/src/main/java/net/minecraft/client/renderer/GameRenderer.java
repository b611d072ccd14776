// Stand-in for Minecraft's GameRenderer: the main camera, the shader lights, and the frame entry point.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/** Renders frames of the level. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private Lighting lighting;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The shader lights, created on first use. */
    public Lighting getLighting() {
        if (lighting == null) lighting = new Lighting();
        return lighting;
    }

    /**
     * One frame: the camera goes to the player's eyes, the projection follows the FOV option and the window,
     * the level lights are set, then {@link LevelRenderer#renderLevel} draws (fog is not modelled).
     */
    public void renderLevel(DeltaTracker deltaTracker) {
        RenderSystem.assertOnRenderThread();
        if (minecraft.player != null) mainCamera.setup(minecraft.player);
        CameraRenderState camera = new CameraRenderState();
        camera.pos = mainCamera.position();
        camera.orientation = new Quaternionf(mainCamera.rotation());
        camera.viewRotationMatrix = new Matrix4f().rotation(new Quaternionf(mainCamera.rotation()).conjugate());
        Window window = minecraft.getWindow();
        camera.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(minecraft.options.fov().get()),
                (float) window.getWidth() / window.getHeight(), 0.05F, 1024F);
        RenderSystem.setProjectionMatrix(camera.projectionMatrix);
        getLighting().updateLevel();
        getLighting().setupFor(Lighting.Entry.LEVEL);
        minecraft.levelRenderer.renderLevel(GraphicsResourceAllocator.UNPOOLED, deltaTracker, false, camera,
                camera.viewRotationMatrix, null, new Vector4f(), true, new ChunkSectionsToRender());
    }
}

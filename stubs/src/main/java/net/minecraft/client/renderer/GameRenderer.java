// Stand-in for Minecraft's GameRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final Lighting lighting = new Lighting();
    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }
    public Camera getMainCamera() { return mainCamera; }
    public Lighting getLighting() { return lighting; }
    public void renderLevel(DeltaTracker deltaTracker) {
        if (minecraft.player != null) mainCamera.setup(minecraft.player);
        var camera = new CameraRenderState();
        camera.pos = mainCamera.position();
        camera.viewRotationMatrix = new Matrix4f().rotation(mainCamera.rotation()).transpose();
        var window = minecraft.getWindow();
        // The far plane is fixed at 1024 blocks, unlike Minecraft, which derives it from the
        // render distance.
        camera.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(minecraft.options.fov().get()),
                (float) window.getWidth() / window.getHeight(), 0.05F, 1024F);
        RenderSystem.setProjectionMatrix(camera.projectionMatrix);
        lighting.updateLevel();
        lighting.setupFor(Lighting.Entry.LEVEL);
        minecraft.levelRenderer.renderLevel(null, deltaTracker, false, camera, camera.viewRotationMatrix, null, null, true, null);
    }
}

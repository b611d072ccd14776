// Stand-in for Minecraft's LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private SubmitNodeCollector collector = new SubmitNodeCollector();
    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }
    /**
     * Does nothing, unlike Minecraft, which rebuilds all chunk render data.
     */
    public void allChanged() {}
    public SubmitNodeCollector collector() { return collector; }
    public void renderLevel(GraphicsResourceAllocator resources, DeltaTracker deltaTracker, boolean renderOutline,
            CameraRenderState camera, Matrix4fc frustumMatrix, GpuBufferSlice fogBuffer, Vector4f fogColor,
            boolean shouldRenderSky, ChunkSectionsToRender sections) {
        RenderSystem.getDevice().clearRecords();
        RenderSystem.getDynamicUniforms().reset();
        collector = new SubmitNodeCollector();
        RenderSystem.getModelViewStack().pushMatrix().mul(camera.viewRotationMatrix);
        var cam = camera.pos;
        // Only block entities are drawn, unlike Minecraft, which also draws terrain, sky and
        // entities.
        if (minecraft.level != null) for (var blockEntity : minecraft.level.blockEntities()) {
            var renderer = BlockEntityRenderers.renderer(blockEntity.getType());
            if (renderer == null || !blockEntity.getBlockPos().closerToCenterThan(cam, renderer.getViewDistance())) continue;
            var state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, deltaTracker.getGameTimeDeltaPartialTick(false), cam, null);
            var poseStack = new PoseStack();
            var pos = blockEntity.getBlockPos();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.submit(state, poseStack, collector, camera);
        }
        collector.render(minecraft.renderBuffers().bufferSource());
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities();
        RenderSystem.getModelViewStack().popMatrix();
    }
}

// Stand-in for Minecraft's LevelRenderer: draws the client level's block entities through their registered renderers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

/**
 * Draws the level: {@link #renderLevel} clears the device's records and the collector, has each block entity
 * of the client level whose type has a renderer and is in view extract and submit (posed relative to the
 * camera, under the view rotation), draws the submissions, then fires Fabric's WorldRenderEvents.AFTER_ENTITIES.
 */
public class LevelRenderer {
    /** Light of an open-air block in daylight. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private final Minecraft minecraft;
    private final SubmitNodeCollector collector = new SubmitNodeCollector();
    private int allChanged;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Packed light at {@code pos}: the stand-in level is fully lit. */
    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }

    public void renderLevel(GraphicsResourceAllocator resources, DeltaTracker deltaTracker, boolean renderOutline,
            CameraRenderState camera, Matrix4fc frustumMatrix, GpuBufferSlice fogBuffer, Vector4f fogColor,
            boolean shouldRenderSky, ChunkSectionsToRender sections) {
        RenderSystem.assertOnRenderThread();
        RenderSystem.getDevice().clearRecords();
        RenderSystem.getDynamicUniforms().reset();
        collector.clear();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        try {
            modelView.mul(camera.viewRotationMatrix);
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            if (minecraft.level != null) {
                for (BlockEntity blockEntity : List.copyOf(minecraft.level.blockEntities())) {
                    submit(blockEntity, partialTick, camera);
                }
            }
            collector.render(minecraft.renderBuffers().bufferSource());
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities();
        } finally {
            modelView.popMatrix();
        }
    }

    private void submit(BlockEntity blockEntity, float partialTick, CameraRenderState camera) {
        BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer =
                BlockEntityRenderers.renderer(blockEntity.getType());
        Vec3 cam = camera.pos;
        if (renderer == null || !renderer.shouldRender(blockEntity, cam)) return;
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, cam, null);
        PoseStack poseStack = new PoseStack();
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        renderer.submit(state, poseStack, collector, camera);
        if (!poseStack.isEmpty()) throw new IllegalStateException("Pose stack not popped by " + renderer);
    }

    /** Marks every chunk section for rebuilding; no terrain is drawn here, so the calls are only counted. */
    public void allChanged() {
        allChanged++;
    }

    public int allChangedCount() {
        return allChanged;
    }

    /** The last frame's submissions. */
    public SubmitNodeCollector collector() {
        return collector;
    }
}

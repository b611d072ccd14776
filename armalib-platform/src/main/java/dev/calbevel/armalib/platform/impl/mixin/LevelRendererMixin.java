/*
 * Hooks the start of each level render so that LevelRenderHooks.begin runs before vanilla draws
 * anything for that frame. It receives the main camera and the view rotation and projection
 * matrices from the frame's CameraRenderState.
 */
package dev.calbevel.armalib.platform.impl.mixin;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.calbevel.armalib.platform.impl.LevelRenderHooks;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    /**
     * Because of the HEAD injection, this runs before renderLevel's own code. The handler's
     * parameters must match renderLevel's argument list in order and then end with CallbackInfo,
     * or Mixin cannot apply the injector.
     */
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void armalib$beginLevel(final GraphicsResourceAllocator resources,
            final DeltaTracker deltaTracker, final boolean renderOutline,
            final CameraRenderState camera, final Matrix4fc frustumMatrix, final GpuBufferSlice fogBuffer,
            final Vector4f fogColor, final boolean shouldRenderSky, final ChunkSectionsToRender sections,
            final CallbackInfo ci) {
        armalib$begin(camera);
    }

    @Unique
    private static void armalib$begin(final CameraRenderState camera) {
        // The camera object comes from the game renderer, while both matrices come from the
        // render-state argument passed into renderLevel.
        LevelRenderHooks.begin(Minecraft.getInstance().gameRenderer.getMainCamera(),
                camera.viewRotationMatrix, camera.projectionMatrix);
    }
}

// Stand-in for Blaze3D's RenderSystem.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final AutoStorageIndexBuffer SEQUENTIAL = new AutoStorageIndexBuffer();
    private static final GpuBuffer PROJECTION = DEVICE.createBuffer(() -> "Projection", GpuBuffer.USAGE_UNIFORM, 64);
    private static GpuBufferSlice shaderLights;
    public static GpuTextureView outputColorTextureOverride, outputDepthTextureOverride;
    public static void assertOnRenderThread() { if (!Minecraft.getInstance().isSameThread()) throw new IllegalStateException("Not on the render thread"); }
    public static GpuDevice getDevice() { return DEVICE; }
    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    public static Matrix4fc getModelViewMatrix() { return MODEL_VIEW; }
    public static DynamicUniforms getDynamicUniforms() { return DYNAMIC_UNIFORMS; }
    public static ScissorState getScissorStateForRenderTypeDraws() { return new ScissorState(false, 0, 0, 0, 0); }
    public static SamplerCache getSamplerCache() { return new SamplerCache(); }
    public static void setShaderLights(GpuBufferSlice lights) { shaderLights = lights; }
    public static GpuBufferSlice getShaderLights() { return shaderLights; }
    public static void setProjectionMatrix(Matrix4fc matrix) {
        DEVICE.createCommandEncoder().writeToBuffer(PROJECTION.slice(),
                matrix.get(ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder())));
    }
    public static void bindDefaultUniforms(RenderPass pass) {
        pass.setUniform("Projection", PROJECTION.slice());
        if (shaderLights != null) pass.setUniform("Lighting", shaderLights);
    }
    /**
     * Returns one quad-pattern buffer for every mode in this stub; Blaze3D keeps separate buffers
     * for quads, lines and other modes.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) { return SEQUENTIAL; }
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer = DEVICE.createBuffer(() -> "Sequential indices", GpuBuffer.USAGE_INDEX, 0);
        public GpuBuffer getBuffer(int needed) {
            if (needed * 4L > buffer.size()) {
                buffer.close();
                var bytes = ByteBuffer.allocate(needed * 4).order(ByteOrder.nativeOrder());
                for (int i = 0; i < needed; i++) bytes.putInt(i / 6 * 4 + new int[] {0, 1, 2, 2, 3, 0}[i % 6]);
                buffer = DEVICE.createBuffer(() -> "Sequential indices", GpuBuffer.USAGE_INDEX, bytes.flip());
            }
            return buffer;
        }
        /**
         * Always INT here; Blaze3D picks the smallest type that fits the highest index.
         */
        public VertexFormat.IndexType type() { return VertexFormat.IndexType.INT; }
    }
}

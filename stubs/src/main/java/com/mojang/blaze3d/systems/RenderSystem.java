// Stand-in for Blaze3D's RenderSystem: the device, the model-view stack and the global GPU state of the client thread.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;

/** Global render state; the render thread is the client's thread. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final ScissorState SCISSOR = new ScissorState();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Map<VertexFormat.Mode, AutoStorageIndexBuffer> SEQUENTIAL =
            new EnumMap<>(VertexFormat.Mode.class);
    private static GpuBuffer projection;
    private static GpuBufferSlice shaderLights;

    /** When set, draws go to this colour texture instead of the main target's. */
    public static GpuTextureView outputColorTextureOverride;
    /** When set, draws use this depth texture instead of the main target's. */
    public static GpuTextureView outputDepthTextureOverride;

    private RenderSystem() {
    }

    public static void assertOnRenderThread() {
        if (!Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("RenderSystem called from thread " + Thread.currentThread().getName());
        }
    }

    public static GpuDevice getDevice() { return DEVICE; }
    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    public static Matrix4fc getModelViewMatrix() { return MODEL_VIEW; }
    public static DynamicUniforms getDynamicUniforms() { return DYNAMIC_UNIFORMS; }
    public static ScissorState getScissorStateForRenderTypeDraws() { return SCISSOR; }
    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    /** Writes the projection matrix to the "Projection" uniform buffer. */
    public static void setProjectionMatrix(Matrix4fc matrix) {
        if (projection == null) {
            projection = DEVICE.createBuffer(() -> "Projection", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
                    64);
        }
        DEVICE.createCommandEncoder().writeToBuffer(projection.slice(),
                matrix.get(ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder())));
    }

    /** The lights shaders read (set by {@code Lighting.setupFor}). */
    public static void setShaderLights(GpuBufferSlice lights) {
        shaderLights = lights;
    }

    public static GpuBufferSlice getShaderLights() {
        return shaderLights;
    }

    /** Binds the global uniforms: "Projection" and "Lighting", when set. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projection != null) pass.setUniform("Projection", projection.slice());
        if (shaderLights != null) pass.setUniform("Lighting", shaderLights);
    }

    /** The shared sequential index buffer for {@code mode}. */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        return SEQUENTIAL.computeIfAbsent(mode, AutoStorageIndexBuffer::new);
    }

    /** Indices drawing a mode's primitives in order (a quad as two triangles), grown on demand. */
    public static final class AutoStorageIndexBuffer {
        private static final int[] QUAD = {0, 1, 2, 2, 3, 0};
        private final VertexFormat.Mode mode;
        private GpuBuffer buffer;
        private VertexFormat.IndexType type = VertexFormat.IndexType.SHORT;

        AutoStorageIndexBuffer(VertexFormat.Mode mode) {
            this.mode = mode;
        }

        /** A buffer of at least {@code needed} indices. */
        public GpuBuffer getBuffer(int needed) {
            if (buffer == null || needed * type.bytes > buffer.size()) {
                if (buffer != null) buffer.close();
                int count = Math.max(needed, 384);
                boolean quads = mode == VertexFormat.Mode.QUADS;
                type = VertexFormat.IndexType.least(quads ? count / 6 * 4 + 4 : count);
                ByteBuffer bytes = ByteBuffer.allocate(count * type.bytes).order(ByteOrder.nativeOrder());
                for (int i = 0; i < count; i++) {
                    int index = quads ? i / 6 * 4 + QUAD[i % 6] : i;
                    if (type == VertexFormat.IndexType.SHORT) bytes.putShort((short) index);
                    else bytes.putInt(index);
                }
                buffer = DEVICE.createBuffer(() -> "Sequential indices " + mode, GpuBuffer.USAGE_INDEX, bytes.flip());
            }
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return type;
        }
    }
}

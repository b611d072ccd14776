// Stand-in for Minecraft's DynamicUniforms: per-draw transform uniforms written into shared device buffers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Writes each draw's transform block (model-view, colour, model offset, texture matrix: 160 bytes). */
public class DynamicUniforms {
    private static final int SIZE = 160;
    private static final int PER_BUFFER = 256;

    private final List<GpuBuffer> buffers = new ArrayList<>();
    private int used;

    /** Writes one transform block and returns its slice. */
    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colour, Vector3fc modelOffset,
            Matrix4fc textureMatrix) {
        if (used / PER_BUFFER == buffers.size()) {
            buffers.add(RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, (long) SIZE * PER_BUFFER));
        }
        ByteBuffer bytes = ByteBuffer.allocateDirect(SIZE).order(ByteOrder.nativeOrder());
        modelView.get(0, bytes);
        colour.get(64, bytes);
        modelOffset.get(80, bytes);
        textureMatrix.get(96, bytes);
        GpuBufferSlice slice = buffers.get(used / PER_BUFFER).slice((long) (used % PER_BUFFER) * SIZE, SIZE);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice, bytes);
        used++;
        return slice;
    }

    /** Writes from the first block again (as each frame begins). */
    public void reset() {
        used = 0;
    }
}

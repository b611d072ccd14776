// Stand-in for Minecraft's DynamicUniforms.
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

public class DynamicUniforms {
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private int used;
    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colour, Vector3fc modelOffset, Matrix4fc textureMatrix) {
        // One 160-byte buffer per call, reused after reset, unlike Minecraft, which packs many
        // transforms into one larger buffer.
        if (used == buffers.size()) buffers.add(RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms",
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 160));
        var slice = buffers.get(used++).slice();
        var bytes = ByteBuffer.allocateDirect(160).order(ByteOrder.nativeOrder());
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice,
                textureMatrix.get(96, modelOffset.get(80, colour.get(64, modelView.get(0, bytes)))));
        return slice;
    }
    public void reset() { used = 0; }
}

// Stand-in for Blaze3D's Lighting.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Vector3f;

public class Lighting {
    private final GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Lighting",
            GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
    public enum Entry { LEVEL, ITEMS_3D }
    public void updateLevel() { updateBuffer(Entry.LEVEL, new Vector3f(0.2F, 1, -0.7F).normalize(), new Vector3f(-0.2F, 1, 0.7F).normalize()); }
    public void updateBuffer(Entry entry, Vector3f light0, Vector3f light1) {
        var bytes = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice(entry), light1.get(16, light0.get(0, bytes)));
    }
    public void setupFor(Entry entry) { RenderSystem.setShaderLights(slice(entry)); }
    private GpuBufferSlice slice(Entry entry) { return buffer.slice(entry.ordinal() * 32L, 32); }
}

// Stand-in for Blaze3D's CommandEncoder.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

public record CommandEncoder(GpuDevice device) {
    /**
     * Ignores the targets and clear values here.
     */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(device, label.get());
    }
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) { slice.buffer().write(slice.offset(), data); }
    /**
     * Ignores both flags and maps read-only here, unlike Blaze3D's writable write mappings.
     */
    public GpuBuffer.MappedView mapBuffer(GpuBufferSlice slice, boolean read, boolean write) {
        var bytes = slice.buffer().data().slice((int) slice.offset(), (int) slice.length());
        return new GpuBuffer.MappedView(bytes.order(ByteOrder.nativeOrder()));
    }
    public void writeToTexture(GpuTexture texture, ByteBuffer pixels, NativeImage.Format format, int mipLevel,
            int depthOrLayer, int x, int y, int width, int height) {
        texture.write(pixels, x, y, width, height);
    }
}

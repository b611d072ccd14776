// Stand-in for Blaze3D's CommandEncoder: opens render passes and writes buffers and textures.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

/** Issues commands to the device. */
public class CommandEncoder {
    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    /** Opens a pass into {@code color} and {@code depth} (may be null); one pass may be open at a time. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        if (device.openPass != null) {
            throw new IllegalStateException("Close the existing render pass before creating a new one");
        }
        if (color.isClosed()) {
            throw new IllegalStateException("Colour target is closed");
        }
        device.openPass = new RenderPass(device, label.get(), color, depth);
        return device.openPass;
    }

    /** Writes {@code data}'s remaining bytes into the slice. */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException(data.remaining() + " bytes exceed the slice's " + slice.length());
        }
        ((GlBuffer) slice.buffer()).write(slice.offset(), data);
    }

    /** Maps the slice: {@code read} fills the view with its bytes, {@code write} stores the view's bytes on close. */
    public GpuBuffer.MappedView mapBuffer(GpuBufferSlice slice, boolean read, boolean write) {
        GlBuffer buffer = (GlBuffer) slice.buffer();
        ByteBuffer bytes = ByteBuffer.allocate(Math.toIntExact(slice.length())).order(ByteOrder.nativeOrder());
        if (read) {
            bytes.put(buffer.data().limit(Math.toIntExact(slice.offset() + slice.length()))
                    .position(Math.toIntExact(slice.offset()))).flip();
        }
        return new GpuBuffer.MappedView() {
            @Override
            public ByteBuffer data() {
                return bytes;
            }

            @Override
            public void close() {
                if (write) buffer.write(slice.offset(), bytes.rewind());
            }
        };
    }

    /** Writes a tightly packed region of pixels to mip 0 of {@code texture}. */
    public void writeToTexture(GpuTexture texture, ByteBuffer pixels, NativeImage.Format format, int mipLevel,
            int depthOrLayer, int x, int y, int width, int height) {
        texture.write(pixels, x, y, width, height);
    }
}

// Stand-in for Blaze3D's GpuBufferSlice: a byte range of a GpuBuffer.
package com.mojang.blaze3d.buffers;

/** A byte range of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}

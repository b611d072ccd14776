// Stand-in for Blaze3D's GpuSampler: address and filter modes a texture is sampled with.
package com.mojang.blaze3d.textures;

/** A sampler. */
public record GpuSampler(AddressMode addressMode, FilterMode filter) {
}

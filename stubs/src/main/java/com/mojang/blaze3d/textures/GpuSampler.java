// Stand-in for Blaze3D's GpuSampler (clamping to the edge).
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {}

// Stand-in for Blaze3D's SamplerCache: samplers by address and filter mode.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

/** Samplers (equal by value, so nothing needs caching). */
public class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filter) {
        return new GpuSampler(AddressMode.CLAMP_TO_EDGE, filter);
    }

    public GpuSampler getRepeat(FilterMode filter) {
        return new GpuSampler(AddressMode.REPEAT, filter);
    }
}

// Stand-in for Blaze3D's RenderPass.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final String label;
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private final Map<String, GpuTextureView> textures = new HashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer;
    RenderPass(GpuDevice device, String label) { this.device = device; this.label = label; }
    public void setPipeline(RenderPipeline pipeline) { this.pipeline = device.precompilePipeline(pipeline).isValid() ? pipeline : null; }
    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) { textures.put(name, view); }
    public void setUniform(String name, GpuBufferSlice slice) { uniforms.put(name, slice); }
    public void setVertexBuffer(int slot, GpuBuffer buffer) { vertexBuffer = buffer; }
    /**
     * Index buffer, scissor and sampler are ignored here, unlike Blaze3D.
     */
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {}
    public void enableScissor(int x, int y, int width, int height) {}
    public void disableScissor() {}
    /**
     * Records the draw instead of issuing it; firstIndex and instanceCount are dropped.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        if (pipeline != null) device.draws.add(new Draw(label, pipeline, vertexBuffer, baseVertex, indexCount, Map.copyOf(uniforms),
                Map.copyOf(textures)));
    }
    @Override public void close() {}
    public record Draw(String pass, RenderPipeline pipeline, GpuBuffer vertexBuffer, int baseVertex, int indexCount,
            Map<String, GpuBufferSlice> uniforms, Map<String, GpuTextureView> textures) {}
}

// Stand-in for Blaze3D's RenderPass: binds state and records each draw call made in it.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A pass into a colour (and optional depth) target; draws are recorded, not rasterised. */
public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    public final String label;
    public final GpuTextureView colorTarget;
    public final GpuTextureView depthTarget;
    final List<Draw> draws = new ArrayList<>();
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private final Map<String, GpuTextureView> textures = new HashMap<>();
    private CompiledRenderPipeline pipeline;
    private GpuBuffer vertexBuffer;
    private GpuBuffer indexBuffer;
    private VertexFormat.IndexType indexType;
    private int[] scissor;
    private boolean closed;

    RenderPass(GpuDevice device, String label, GpuTextureView colorTarget, GpuTextureView depthTarget) {
        this.device = device;
        this.label = label;
        this.colorTarget = colorTarget;
        this.depthTarget = depthTarget;
    }

    /** Uses {@code pipeline}, compiled on the device on first use. */
    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = device.precompilePipeline(pipeline);
    }

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        if (view.isClosed()) throw new IllegalStateException("Texture " + name + " is closed");
        textures.put(name, view);
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        indexBuffer = buffer;
        indexType = type;
    }

    public void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public void disableScissor() {
        scissor = null;
    }

    /** Records a draw of {@code indexCount} indices from {@code firstIndex}, offset by {@code baseVertex}. */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        if (closed || pipeline == null) throw new IllegalStateException("Pass closed or no pipeline: " + label);
        if (vertexBuffer == null || vertexBuffer.isClosed() || indexBuffer == null || indexBuffer.isClosed()) {
            throw new IllegalStateException("Vertex or index buffer missing or closed in pass " + label);
        }
        if (pipeline.isValid()) { // as the host does, a pipeline that failed to compile draws nothing
            draws.add(new Draw(label, pipeline.pipeline(), vertexBuffer, indexBuffer, indexType, baseVertex,
                    firstIndex, indexCount, instanceCount, Map.copyOf(uniforms), Map.copyOf(textures), scissor));
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            device.openPass = null;
            device.recordPass(this);
        }
    }

    /** One recorded draw with the state bound for it; {@code scissor} is {x, y, w, h} or null. */
    public record Draw(String pass, RenderPipeline pipeline, GpuBuffer vertexBuffer, GpuBuffer indexBuffer,
            VertexFormat.IndexType indexType, int baseVertex, int firstIndex, int indexCount, int instanceCount,
            Map<String, GpuBufferSlice> uniforms, Map<String, GpuTextureView> textures, int[] scissor) {
    }
}

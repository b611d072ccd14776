// Stand-in for Blaze3D's GpuDevice.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class GpuDevice {
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private final List<GpuTexture> textures = new ArrayList<>();
    final List<RenderPass.Draw> draws = new ArrayList<>();
    private final Map<RenderPipeline, CompiledRenderPipeline> pipelines = new HashMap<>();
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        buffers.removeIf(GpuBuffer::isClosed);
        buffers.add(new GlBuffer(label.get(), size));
        return buffers.get(buffers.size() - 1);
    }
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        var buffer = createBuffer(label, usage, data.remaining());
        buffer.write(0, data);
        return buffer;
    }
    /**
     * Ignores format, depth or layers and mip levels in this stub.
     */
    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers,
            int mipLevels) {
        textures.removeIf(GpuTexture::isClosed);
        textures.add(new GpuTexture(label.get(), width, height));
        return textures.get(textures.size() - 1);
    }
    public GpuTextureView createTextureView(GpuTexture texture) { return new GpuTextureView(texture); }
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(this); }
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return pipelines.computeIfAbsent(pipeline, p -> {
            String error = compile(p.getVertexShader(), ".vsh");
            return new CompiledRenderPipeline(p, error != null ? error : compile(p.getFragmentShader(), ".fsh"));
        });
    }
    /**
     * Checks only that the source has a main function, and passes missing shaders in the minecraft
     * namespace, whereas Blaze3D compiles the GLSL; a non-null return is the failing path.
     */
    private static String compile(Identifier shader, String extension) {
        String path = "/assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension;
        try (var in = GpuDevice.class.getResourceAsStream(path)) {
            if (in == null) return "minecraft".equals(shader.getNamespace()) ? null : path;
            return new String(in.readAllBytes()).matches("(?s).*void\\s+main\\s*\\(\\s*\\).*") ? null : path;
        } catch (IOException e) { return path; }
    }
    public List<GpuBuffer> buffers() { return buffers.stream().filter(b -> !b.isClosed()).toList(); }
    public List<GpuTexture> textures() { return textures.stream().filter(t -> !t.isClosed()).toList(); }
    public List<RenderPass.Draw> draws() { return List.copyOf(draws); }
    public Map<RenderPipeline, CompiledRenderPipeline> compiledPipelines() { return Map.copyOf(pipelines); }
    public void clearRecords() { draws.clear(); }
}

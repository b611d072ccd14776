// Stand-in for Blaze3D's GpuDevice: creates buffers, textures and passes, "compiles" pipelines, and records it all.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * The graphics device. Nothing is rasterised: buffers and textures keep their bytes on the heap; the live
 * buffers and textures, the closed passes, the draws and the compiled pipelines are readable.
 */
public class GpuDevice {
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private final List<GpuTexture> textures = new ArrayList<>();
    private final List<RenderPass> passes = new ArrayList<>();
    private final List<RenderPass.Draw> draws = new ArrayList<>();
    private final Map<RenderPipeline, CompiledRenderPipeline> pipelines = new LinkedHashMap<>();
    RenderPass openPass;

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        GlBuffer buffer = new GlBuffer(label.get(), usage, size);
        buffers.add(buffer);
        return buffer;
    }

    /** A buffer holding a copy of {@code data}'s remaining bytes. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GlBuffer buffer = (GlBuffer) createBuffer(label, usage, data.remaining());
        buffer.write(0, data);
        return buffer;
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height,
            int depthOrLayers, int mipLevels) {
        GpuTexture texture = new GpuTexture(label.get(), usage, format, width, height, mipLevels);
        textures.add(texture);
        return texture;
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    /** Compiles once: each stage must be a built-in (minecraft) shader or a shader source with a main(). */
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return pipelines.computeIfAbsent(pipeline, p -> {
            String error = compile(p.getVertexShader(), ".vsh");
            return new CompiledRenderPipeline(p, error != null ? error : compile(p.getFragmentShader(), ".fsh"));
        });
    }

    private static String compile(Identifier shader, String extension) {
        String path = "/assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension;
        try (InputStream in = GpuDevice.class.getResourceAsStream(path)) {
            if (in == null) return "minecraft".equals(shader.getNamespace()) ? null : "no shader source " + path;
            boolean main = new String(in.readAllBytes()).matches("(?s).*void\\s+main\\s*\\(\\s*\\).*");
            return main ? null : "no main() in " + path;
        } catch (IOException e) {
            return path + ": " + e;
        }
    }

    void recordPass(RenderPass pass) {
        passes.add(pass);
        draws.addAll(pass.draws);
    }

    /** Buffers created and not closed. */
    public List<GpuBuffer> buffers() {
        buffers.removeIf(GpuBuffer::isClosed);
        return List.copyOf(buffers);
    }

    /** Textures created and not closed. */
    public List<GpuTexture> textures() {
        textures.removeIf(GpuTexture::isClosed);
        return List.copyOf(textures);
    }

    /** Passes closed since {@link #clearRecords}. */
    public List<RenderPass> passes() {
        return List.copyOf(passes);
    }

    /** Draws of those passes, in order. */
    public List<RenderPass.Draw> draws() {
        return List.copyOf(draws);
    }

    /** Pipelines compiled so far, with their outcome. */
    public Map<RenderPipeline, CompiledRenderPipeline> compiledPipelines() {
        return Map.copyOf(pipelines);
    }

    /** Forgets the passes and draws (the level renderer does so as each frame begins). */
    public void clearRecords() {
        passes.clear();
        draws.clear();
    }
}

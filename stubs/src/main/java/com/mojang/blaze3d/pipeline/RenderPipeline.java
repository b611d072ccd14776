// Stand-in for Blaze3D's RenderPipeline: shaders, defines, samplers, uniforms and fixed state, built from snippets.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Everything a draw's programmable and fixed state needs; settings are read through the getters. */
public final class RenderPipeline {
    private final Builder s;

    private RenderPipeline(Builder settings) {
        this.s = settings;
    }

    /** A builder starting from the snippets' settings, in order. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.apply(snippet.settings);
        return builder;
    }

    public Identifier getLocation() { return s.location; }
    public Identifier getVertexShader() { return s.vertexShader; }
    public Identifier getFragmentShader() { return s.fragmentShader; }
    /** Defines: a value, or null for a flag. */
    public Map<String, Object> getShaderDefines() { return s.defines; }
    public List<String> getSamplers() { return s.samplers; }
    public Map<String, UniformType> getUniforms() { return s.uniforms; }
    /** Blending, or null for opaque writes. */
    public ColorTargetState getColorTargetState() { return s.colorTargetState; }
    public boolean isCull() { return s.cull == null || s.cull; }
    /** Depth state, or null when depth is neither tested nor written. */
    public DepthStencilState getDepthStencilState() { return s.depthStencilState; }
    public VertexFormat getVertexFormat() { return s.vertexFormat; }
    public VertexFormat.Mode getVertexFormatMode() { return s.mode; }

    @Override
    public String toString() {
        return String.valueOf(s.location);
    }

    /** Partial settings shared by several pipelines. */
    public record Snippet(Builder settings) {
    }

    /** Collects settings: later calls override, samplers, defines and uniforms accumulate. */
    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<String, Object> defines = new LinkedHashMap<>();
        private final List<String> samplers = new ArrayList<>();
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();
        private ColorTargetState colorTargetState;
        private Boolean cull;
        private DepthStencilState depthStencilState;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode mode;

        private Builder() {
        }

        private Builder apply(Builder o) {
            location = o.location != null ? o.location : location;
            vertexShader = o.vertexShader != null ? o.vertexShader : vertexShader;
            fragmentShader = o.fragmentShader != null ? o.fragmentShader : fragmentShader;
            defines.putAll(o.defines);
            o.samplers.forEach(this::withSampler);
            uniforms.putAll(o.uniforms);
            colorTargetState = o.colorTargetState != null ? o.colorTargetState : colorTargetState;
            cull = o.cull != null ? o.cull : cull;
            depthStencilState = o.depthStencilState != null ? o.depthStencilState : depthStencilState;
            mode = o.vertexFormat != null ? o.mode : mode;
            vertexFormat = o.vertexFormat != null ? o.vertexFormat : vertexFormat;
            return this;
        }

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexShader(Identifier shader) { this.vertexShader = shader; return this; }
        public Builder withFragmentShader(Identifier shader) { this.fragmentShader = shader; return this; }
        public Builder withShaderDefine(String flag) { defines.put(flag, null); return this; }
        public Builder withShaderDefine(String name, float value) { defines.put(name, value); return this; }
        public Builder withUniform(String name, UniformType type) { uniforms.put(name, type); return this; }
        public Builder withColorTargetState(ColorTargetState state) { colorTargetState = state; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Builder withDepthStencilState(DepthStencilState state) { depthStencilState = state; return this; }

        public Builder withVertexShader(String path) {
            return withVertexShader(Identifier.withDefaultNamespace(path));
        }

        public Builder withFragmentShader(String path) {
            return withFragmentShader(Identifier.withDefaultNamespace(path));
        }

        public Builder withSampler(String sampler) {
            if (!samplers.contains(sampler)) samplers.add(sampler);
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.mode = mode;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(new Builder().apply(this));
        }

        /** The pipeline; location, both shaders and the vertex format are required. */
        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || vertexFormat == null) {
                throw new IllegalStateException("Pipeline " + location + " lacks a location, shader or vertex format");
            }
            return new RenderPipeline(new Builder().apply(this));
        }
    }
}

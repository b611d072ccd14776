// Stand-in for Blaze3D's RenderPipeline.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Map<String, Object> s;
    private RenderPipeline(Map<String, Object> settings) { s = settings; }
    public static Builder builder(Snippet... snippets) {
        var builder = new Builder();
        for (Snippet snippet : snippets) builder.s.putAll(snippet.settings);
        return builder;
    }
    public Identifier getLocation() { return (Identifier) s.get("location"); }
    public Identifier getVertexShader() { return (Identifier) s.get("vertex"); }
    public Identifier getFragmentShader() { return (Identifier) s.get("fragment"); }
    public VertexFormat getVertexFormat() { return (VertexFormat) s.get("format"); }
    public VertexFormat.Mode getVertexFormatMode() { return (VertexFormat.Mode) s.get("mode"); }
    public record Snippet(Map<String, Object> settings) {}
    public static final class Builder {
        private final Map<String, Object> s = new HashMap<>();
        private Builder set(String name, Object value) { s.put(name, value); return this; }
        public Builder withLocation(Identifier location) { return set("location", location); }
        public Builder withVertexShader(Identifier shader) { return set("vertex", shader); }
        public Builder withFragmentShader(Identifier shader) { return set("fragment", shader); }
        public Builder withVertexShader(String path) { return withVertexShader(Identifier.withDefaultNamespace(path)); }
        public Builder withFragmentShader(String path) { return withFragmentShader(Identifier.withDefaultNamespace(path)); }
        public Builder withShaderDefine(String flag) { return set("define " + flag, null); }
        public Builder withShaderDefine(String name, float value) { return set("define " + name, value); }
        public Builder withSampler(String sampler) { return set("sampler " + sampler, true); }
        public Builder withUniform(String name, UniformType type) { return set("uniform " + name, type); }
        public Builder withColorTargetState(ColorTargetState state) { return set("color", state); }
        public Builder withCull(boolean cull) { return set("cull", cull); }
        public Builder withDepthStencilState(DepthStencilState state) { return set("depth", state); }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) { return set("format", format).set("mode", mode); }
        public Snippet buildSnippet() { return new Snippet(new HashMap<>(s)); }
        /**
         * Builds with no checks in this stub, whereas Blaze3D throws when the location, shaders or
         * vertex format are missing.
         */
        public RenderPipeline build() { return new RenderPipeline(new HashMap<>(s)); }
    }
}

// Stand-in for Minecraft's RenderType.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class RenderType {
    private final String name;
    protected final RenderSetup state;
    protected RenderType(String name, RenderSetup state) { this.name = name; this.state = state; }
    public static RenderType create(String name, RenderSetup setup) { return new RenderType(name, setup); }
    public RenderPipeline pipeline() { return state.pipeline; }
    public VertexFormat format() { return state.pipeline.getVertexFormat(); }
    public VertexFormat.Mode mode() { return state.pipeline.getVertexFormatMode(); }
    public void draw(MeshData mesh) {
        // A fresh GPU buffer is made for each draw, and quads are never sorted, unlike Minecraft,
        // which sorts them when sortOnUpload is set.
        var vertices = RenderSystem.getDevice().createBuffer(() -> name + " vertices", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
        int indices = mesh.drawState().indexCount();
        mesh.close();
        var target = Minecraft.getInstance().getMainRenderTarget();
        try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> name,
                target.getColorTextureView(), OptionalInt.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(pipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(
                    RenderSystem.getModelViewMatrix(), new Vector4f(1, 1, 1, 1), new Vector3f(), new Matrix4f()));
            // No lightmap or overlay texture is bound, unlike Minecraft when the setup asks for
            // them.
            state.getTextures().forEach((sampler, bound) -> pass.bindTexture(sampler, bound.textureView(), bound.sampler()));
            pass.setVertexBuffer(0, vertices);
            var sequential = RenderSystem.getSequentialBuffer(mode());
            pass.setIndexBuffer(sequential.getBuffer(indices), sequential.type());
            pass.drawIndexed(0, 0, indices, 1);
        }
        vertices.close();
    }
    @Override public String toString() { return "RenderType[" + name + " " + state.textures + "]"; }
}

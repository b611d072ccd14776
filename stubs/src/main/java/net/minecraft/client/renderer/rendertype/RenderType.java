// Stand-in for Minecraft's RenderType: a named RenderSetup ("state") that draws built meshes on the device.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** A named way of drawing: pipeline, textures and flags. */
public class RenderType {
    private final String name;
    /** The setup; ArmaLib's RenderTypeAccessor reads this field. */
    protected final RenderSetup state;

    protected RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() { return name; }
    public RenderPipeline pipeline() { return state.pipeline; }
    public VertexFormat format() { return state.pipeline.getVertexFormat(); }
    public VertexFormat.Mode mode() { return state.pipeline.getVertexFormatMode(); }

    /** Uploads {@code mesh} and draws it into the main target under the model-view matrix; closes the mesh. */
    public void draw(MeshData mesh) {
        RenderSystem.assertOnRenderThread();
        try (mesh) {
            MeshData.DrawState drawState = mesh.drawState();
            GpuBuffer vertices = RenderSystem.getDevice()
                    .createBuffer(() -> name + " vertices", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
            RenderSystem.AutoStorageIndexBuffer sequential = RenderSystem.getSequentialBuffer(drawState.mode());
            GpuBuffer indices = sequential.getBuffer(drawState.indexCount());
            RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
            GpuTextureView colour = RenderSystem.outputColorTextureOverride != null
                    ? RenderSystem.outputColorTextureOverride : target.getColorTextureView();
            GpuTextureView depth = !target.useDepth ? null : RenderSystem.outputDepthTextureOverride != null
                    ? RenderSystem.outputDepthTextureOverride : target.getDepthTextureView();
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                    .createRenderPass(() -> name, colour, OptionalInt.empty(), depth, OptionalDouble.empty())) {
                pass.setPipeline(pipeline());
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(
                        RenderSystem.getModelViewMatrix(), new Vector4f(1, 1, 1, 1), new Vector3f(), new Matrix4f()));
                state.getTextures().forEach((sampler, bound) ->
                        pass.bindTexture(sampler, bound.textureView(), bound.sampler()));
                pass.setVertexBuffer(0, vertices);
                pass.setIndexBuffer(indices, sequential.type());
                pass.drawIndexed(0, 0, drawState.indexCount(), 1);
            } finally {
                vertices.close();
            }
        }
    }

    @Override
    public String toString() {
        return "RenderType[" + name + " " + state.pipeline + " " + state.textures + "]";
    }
}

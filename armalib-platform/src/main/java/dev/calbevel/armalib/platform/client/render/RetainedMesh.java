package dev.calbevel.armalib.platform.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.calbevel.armalib.platform.impl.SceneLights;
import dev.calbevel.armalib.platform.impl.mixin.RenderTypeAccessor;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/**
 * A mesh uploaded to GPU buffers once and drawn repeatedly without re-tessellating or re-uploading.
 * <p>
 * A mesh may be stored several times back to back ({@code copies}); each draw picks one copy through its
 * vertex offset while all copies share the same index data. Every draw writes its own transform and colour
 * uniform and shader lights, and renders into the main render target, or into the output texture overrides
 * when those are set.
 * </p>
 */
public final class RetainedMesh implements AutoCloseable {

    /**
     * Shared by every draw, so nothing here may modify it.
     */
    private static final Vector3f NO_OFFSET = new Vector3f();
    private static final Matrix4f IDENTITY = new Matrix4f();

    private final GpuBuffer vertices;
    /** Own index buffer, or {@code null} when using the format's shared sequential buffer. */
    private final GpuBuffer ownIndices;
    private final VertexFormat.IndexType ownIndexType;
    private final VertexFormat.Mode mode;
    /** Indices drawn per copy (the mesh's, unchanged by {@link #copies}). */
    private final int indexCount;
    /** Vertices per copy; a slot starts at {@code copy * vertexCount}. */
    private final int vertexCount;
    private final int copies;
    private boolean closed;

    private RetainedMesh(
        GpuBuffer vertices,
        GpuBuffer ownIndices,
        VertexFormat.IndexType ownIndexType,
        VertexFormat.Mode mode,
        int indexCount,
        int vertexCount,
        int copies
    ) {
        this.vertices = vertices;
        this.ownIndices = ownIndices;
        this.ownIndexType = ownIndexType;
        this.mode = mode;
        this.indexCount = indexCount;
        this.vertexCount = vertexCount;
        this.copies = copies;
    }

    /**
     * Uploads {@code mesh} as one instance, closing {@code mesh} (its off-heap buffers free either way).
     *
     * @param label prefix for the GPU debug labels
     */
    public static RetainedMesh upload(String label, MeshData mesh) {
        return upload(label, mesh, 1);
    }

    /**
     * Uploads {@code mesh} stored {@code copies} times back to back, closing {@code mesh}. {@code copies == 1}
     * is an ordinary mesh; more gives one slot per instance, chosen via {@link #draw}'s {@code copy} argument.
     * The indices are uploaded once and shared - each copy's vertex offset does the per-instance work.
     *
     * @param label  prefix for the GPU debug labels
     * @param copies instance count, {@code >= 1}
     */
    public static RetainedMesh upload(String label, MeshData mesh, int copies) {
        Objects.requireNonNull(mesh, "mesh");
        // Both checks throw before the try, so on bad arguments mesh is not closed and stays the
        // caller's.
        checkCopies(copies);
        RenderSystem.assertOnRenderThread();
        ByteBuffer data = null;
        try {
            // Read before the finally block closes mesh.
            MeshData.DrawState state = mesh.drawState();
            // Vertex data is repeated once per copy.
            data = repeated(mesh.vertexBuffer(), copies);
            GpuBuffer vertices = RenderSystem.getDevice()
                .createBuffer(() -> label + " vertices", GpuBuffer.USAGE_VERTEX, data);
            GpuBuffer indices = null;
            VertexFormat.IndexType indexType = null;
            // Without an index buffer, ownIndices stays null and record() falls back to the shared
            // sequential buffer.
            if (mesh.indexBuffer() != null) {
                indices = RenderSystem.getDevice()
                    .createBuffer(() -> label + " indices", GpuBuffer.USAGE_INDEX, mesh.indexBuffer());
                indexType = state.indexType();
            }
            return new RetainedMesh(
                vertices, indices, indexType, state.mode(),
                state.indexCount(), state.vertexCount(), copies
            );
        } finally {
            // With one copy data is the mesh's own buffer; only the repeated copy is ours to free.
            if (copies > 1 && data != null) {
                MemoryUtil.memFree(data);
            }
            // mesh is closed on success and on failure alike.
            mesh.close();
        }
    }

    /** Draws copy {@code 0} - the whole mesh for a single-instance {@link #upload}. */
    public void draw(RenderType type, Matrix4f modelView, float r, float g, float b, float a, Vector3f modelOffset) {
        draw(type, modelView, r, g, b, a, modelOffset, 0);
    }

    /** Draws copy {@code copy} with no explicit normal source. */
    public void draw(
        RenderType type,
        Matrix4f modelView,
        float r,
        float g,
        float b,
        float a,
        Vector3f modelOffset,
        int copy
    ) {
        draw(type, modelView, r, g, b, a, modelOffset, copy, null);
    }

    /**
     * Draws copy {@code copy} (see {@link #upload}) with its <em>own</em> transform and colour, leaving
     * every other copy untouched - how an instanced call carries per-instance data.
     * <p>
     * {@code modelView} and {@code modelOffset} go into the dynamic-transform uniform; a {@code null} offset
     * means none. {@code normal}, when non-{@code null}, is handed to the scene lights for this draw;
     * {@code null} keeps the default lighting. Does nothing once the mesh is closed.
     * </p>
     *
     * @throws IndexOutOfBoundsException if {@code copy} is negative or not below {@link #copies()}
     */
    public void draw(
        RenderType type,
        Matrix4f modelView,
        float r,
        float g,
        float b,
        float a,
        Vector3f modelOffset,
        int copy,
        Matrix3fc normal
    ) {
        if (closed) {
            return;
        }
        if (copy < 0 || copy >= copies) {
            throw new IndexOutOfBoundsException("copy " + copy + " of " + copies);
        }
        // The render type's textures, by name, so record() can bind them by name.
        Map<String, RenderSetup.TextureAndSampler> textures = textures(type);
        // Per-draw transform and colour uniform.
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms()
            .writeTransform(
                modelView,
                new Vector4f(r, g, b, a),
                modelOffset != null ? modelOffset : NO_OFFSET,
                IDENTITY
            );
        // Per-draw shader lights (see SceneLights).
        Object lights = SceneLights.lightsFor(normal, true);
        // Draw into the output colour override when set, otherwise into the main target's colour.
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        GpuTextureView colour = RenderSystem.outputColorTextureOverride != null
            ? RenderSystem.outputColorTextureOverride
            : target.getColorTextureView();
        // Depth is attached only when the main target uses depth, preferring the depth override.
        GpuTextureView depth = target.useDepth
            ? (RenderSystem.outputDepthTextureOverride != null
                ? RenderSystem.outputDepthTextureOverride
                : target.getDepthTextureView())
            : null;
        // Each draw opens its own pass; drawBatch shares one pass across all its entries.
        try (RenderPass pass = RenderSystem.getDevice()
            .createCommandEncoder()
            .createRenderPass(() -> "ArmaLib retained mesh", colour, OptionalInt.empty(), depth, OptionalDouble.empty())) {
            // Bind the default global uniforms the pipeline's shaders read.
            RenderSystem.bindDefaultUniforms(pass);
            record(pass, type, transform, textures, copy, lights);
        }
    }

    /** The textures {@code type}'s setup binds, by name. */
    private static Map<String, RenderSetup.TextureAndSampler> textures(RenderType type) {
        return ((RenderTypeAccessor) type).armalib$state().getTextures();
    }

    /** Binds state and issues {@code copy}'s draw into an open {@code pass} with a built {@code transform}. */
    private void record(
        RenderPass pass,
        RenderType type,
        GpuBufferSlice transform,
        Map<String, RenderSetup.TextureAndSampler> textures,
        int copy,
        Object lights
    ) {
        // The stored index pattern is shared by every copy; a copy changes only the vertex base below.
        GpuBuffer indices;
        VertexFormat.IndexType indexType;
        if (ownIndices != null) {
            indices = ownIndices;
            indexType = ownIndexType;
        } else { // non-indexed meshes share the format's auto-generated sequential index buffer.
            RenderSystem.AutoStorageIndexBuffer sequential = RenderSystem.getSequentialBuffer(mode);
            // The sequential buffer is asked to cover this mesh's index count.
            indices = sequential.getBuffer(indexCount);
            indexType = sequential.type();
        }
        pass.setPipeline(type.pipeline());
        // Honour the render-type scissor state for the duration of this draw.
        ScissorState scissor = RenderSystem.getScissorStateForRenderTypeDraws();
        // The scissor state is read once, so the disable below matches this enable.
        if (scissor.enabled()) {
            pass.enableScissor(scissor.x(), scissor.y(), scissor.width(), scissor.height());
        }
        pass.setUniform("DynamicTransforms", transform);
        pass.setVertexBuffer(0, vertices);
        // Bind the render type's textures by name.
        for (Map.Entry<String, RenderSetup.TextureAndSampler> entry : textures.entrySet()) {
            pass.bindTexture(entry.getKey(), entry.getValue().textureView(), entry.getValue().sampler());
        }
        pass.setIndexBuffer(indices, indexType);
        SceneLights.bind(pass, lights);
        // A copy reads from its own vertex slot; the shared indices stay at zero.
        pass.drawIndexed(copy * vertexCount, 0, indexCount, 1);
        // Lights are restored only when per-draw lights were made.
        if (lights != null) {
            SceneLights.restore(pass);
        }
        if (scissor.enabled()) {
            pass.disableScissor();
        }
    }

    /**
     * Draws several meshes in one render pass, each entry with its own transform, colour, copy and lights.
     * Per entry this is equivalent to {@link #draw} - a mesh appearing several times in the list is drawn
     * several times - except that entries whose mesh is closed are skipped and copies are not range-checked
     * here. All entries must share one render type.
     */
    public static void drawBatch(RenderType type, List<Entry> entries) {
        // An empty list opens no pass.
        if (entries.isEmpty()) {
            return;
        }
        Map<String, RenderSetup.TextureAndSampler> textures = textures(type);
        // Slots line up with entries; a closed mesh leaves its slot null, and the second loop
        // skips the same entries.
        GpuBufferSlice[] transforms = new GpuBufferSlice[entries.size()];
        Object[] lights = new Object[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.mesh.closed) {
                continue;
            }
            // Every entry's uniform is written before the single pass opens.
            transforms[i] = RenderSystem.getDynamicUniforms()
                .writeTransform(
                    e.modelView,
                    new Vector4f(e.r, e.g, e.b, e.a),
                    e.modelOffset != null ? e.modelOffset : NO_OFFSET,
                    IDENTITY
                );
            // Shader lights recorded likewise as transforms, bound per entry below.
            lights[i] = SceneLights.lightsFor(e.normal, true);
        }
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        GpuTextureView colour = RenderSystem.outputColorTextureOverride != null
            ? RenderSystem.outputColorTextureOverride
            : target.getColorTextureView();
        // Same colour and depth attachments as draw().
        GpuTextureView depth = target.useDepth
            ? (RenderSystem.outputDepthTextureOverride != null
                ? RenderSystem.outputDepthTextureOverride
                : target.getDepthTextureView())
            : null;
        try (RenderPass pass = RenderSystem.getDevice()
            .createCommandEncoder()
            .createRenderPass(() -> "ArmaLib retained mesh batch", colour, OptionalInt.empty(), depth, OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (e.mesh.closed) {
                    continue;
                }
                e.mesh.record(pass, type, transforms[i], textures, e.copy, lights[i]);
            }
        }
    }

    /** Vertices per copy of the mesh. */
    public int vertexCount() {
        return vertexCount;
    }

    /**
     * The vertex data repeated into {@code copies} back-to-back slots. With one copy this is {@code one}
     * itself; otherwise it is a flipped buffer from {@link MemoryUtil#memAlloc} that the caller must free.
     */
    private static ByteBuffer repeated(ByteBuffer one, int copies) {
        if (copies == 1) {
            return one;
        }
        // Worked in long, so the product cannot wrap; 600,000,000 bytes times 4 copies exceeds
        // Integer.MAX_VALUE and is refused.
        long total = (long) one.remaining() * copies;
        if (total > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                "mesh too large for " + copies + " copies: " + total + " bytes"
            );
        }
        ByteBuffer all = MemoryUtil.memAlloc((int) total);
        for (int i = 0; i < copies; i++) {
            // Putting a duplicate leaves the position of one unchanged, so each slot gets the same
            // bytes.
            all.put(one.duplicate());
        }
        // The flip sets position 0 and limit to the total size, ready for upload.
        return all.flip();
    }

    private static int checkCopies(int copies) {
        if (copies < 1) {
            throw new IllegalArgumentException("copies must be at least 1: " + copies);
        }
        return copies;
    }

    /** Slots this mesh stores (1 for {@link #upload(String, MeshData)}). */
    public int copies() {
        return copies;
    }

    /**
     * The vertex buffer's GL object name, or {@code 0} when this is closed or not GL-backed.
     * Only raw-GL interop - itself gated on {@link RenderBackend#isOpenGl()} - needs it.
     */
    public int glVertexBuffer() {
        // A closed mesh gives 0 without asking the backend.
        return closed ? 0 : RenderBackend.glBufferName(vertices);
    }

    /** The vertex buffer holding every copy, for a pass that reads or rewrites copies in place. */
    public GpuBuffer vertexBuffer() {
        return vertices;
    }

    @Override
    public void close() {
        // Closing twice does nothing.
        if (closed) {
            return;
        }
        // Set first, so every draw after this returns early.
        closed = true;
        vertices.close();
        // The shared sequential buffer is not owned by this mesh and is not closed.
        if (ownIndices != null) {
            ownIndices.close();
        }
    }

    /** One mesh in a {@link #drawBatch} list - everything a {@link #draw} takes. */
    public static final class Entry {

        final RetainedMesh mesh;
        final Matrix4f modelView;
        final float r;
        final float g;
        final float b;
        final float a;
        final Vector3f modelOffset;
        final int copy;
        /** The normal matrix for the scene lights, or {@code null} - see {@link RetainedMesh#draw(RenderType, Matrix4f, float, float, float, float, Vector3f, int, Matrix3fc)}. */
        final Matrix3fc normal;

        public Entry(
            RetainedMesh mesh,
            Matrix4f modelView,
            float r,
            float g,
            float b,
            float a,
            Vector3f modelOffset
        ) {
            // Defaults to copy 0 and no normal matrix.
            this(mesh, modelView, r, g, b, a, modelOffset, 0);
        }

        public Entry(
            RetainedMesh mesh,
            Matrix4f modelView,
            float r,
            float g,
            float b,
            float a,
            Vector3f modelOffset,
            int copy
        ) {
            this(mesh, modelView, r, g, b, a, modelOffset, copy, null);
        }

        public Entry(
            RetainedMesh mesh,
            Matrix4f modelView,
            float r,
            float g,
            float b,
            float a,
            Vector3f modelOffset,
            int copy,
            Matrix3fc normal
        ) {
            // Only the mesh must be non-null; a null offset means no offset, and a null normal
            // keeps the default lighting.
            this.mesh = Objects.requireNonNull(mesh, "mesh");
            this.modelView = modelView;
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
            this.modelOffset = modelOffset;
            this.copy = copy;
            this.normal = normal;
        }
    }
}

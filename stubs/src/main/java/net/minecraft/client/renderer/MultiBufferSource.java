// Stand-in for Minecraft's MultiBufferSource: a vertex consumer per render type, drawn when the batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Buffers per render type, drawn by {@link #endBatch} in the order the types were first asked for. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final Map<RenderType, ByteBufferBuilder> memory = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder(
                    memory.computeIfAbsent(t, m -> new ByteBufferBuilder(4096)), t.mode(), t.format()));
        }

        public void endBatch() {
            List.copyOf(building.keySet()).forEach(this::endBatch);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = building.remove(type);
            MeshData mesh = builder == null ? null : builder.build();
            if (mesh != null) type.draw(mesh);
        }
    }
}

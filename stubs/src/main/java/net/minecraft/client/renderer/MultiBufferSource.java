// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
    /**
     * Each render type gets its own 4096-byte builder, with none of Minecraft's fixed buffers or
     * shared buffer.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final Map<RenderType, ByteBufferBuilder> memory = new HashMap<>();
        @Override public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder(
                    memory.computeIfAbsent(t, m -> new ByteBufferBuilder(4096)), t.mode(), t.format()));
        }
        public void endBatch() {
            building.forEach((type, builder) -> {
                var mesh = builder.build();
                if (mesh != null) type.draw(mesh);
            });
            building.clear();
        }
    }
}

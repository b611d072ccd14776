/*
 * Receives geometry grouped by render type, either as an emitter that writes vertices for a given
 * pose and consumer or as a block state's model, so renderers need not know where the geometry
 * ends up.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Takes geometry per render type: submitted live, baked or recorded. */
public interface GeometrySink {
    void emit(RenderType type, Emitter body);

    void emitBlockModel(RenderType type, BlockState state, int light, int overlay);

    @FunctionalInterface
    interface Emitter {
        void accept(PoseStack.Pose pose, VertexConsumer consumer);
    }
}

/*
 * Adapts the caller's pose stack and submit collector into a GeometrySink that draws in the
 * current frame; the sink holds the stack itself rather than a snapshot.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Live geometry sinks. */
public final class GeometrySinks {
    private GeometrySinks() {}

    public static GeometrySink submit(PoseStack poseStack, SubmitNodeCollector collector) {
        return new GeometrySink() {
            @Override
            public void emit(RenderType type, Emitter body) {
                // Each render type is submitted at the order SoundstageRenderTypes assigns to it.
                collector.order(SoundstageRenderTypes.submitOrder(type)).submitCustomGeometry(poseStack, type, body::accept);
            }

            @Override
            public void emitBlockModel(RenderType type, BlockState state, int light, int overlay) {
                // The type argument is not used here; the block model goes through the collector's
                // own block submission.
                collector.submitBlock(poseStack, state, light, overlay, 0);
            }
        };
    }
}

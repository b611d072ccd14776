// Stand-in for Minecraft's SubmitNodeCollector.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;

public record SubmitNodeCollector(List<Submission> submissions, int order) {
    public SubmitNodeCollector() { this(new ArrayList<>(), 0); }
    public SubmitNodeCollector order(int order) { return new SubmitNodeCollector(submissions, order); }
    private void add(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer, Object detail) {
        submissions.add(new Submission(order, poseStack.last().copy(), type, renderer, detail));
    }
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) { add(poseStack, type, renderer, null); }
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        // Text and block submissions are stored, but render() draws only custom geometry, unlike
        // Minecraft.
        add(poseStack, null, null, new Text(text));
    }
    public void submitBlock(PoseStack poseStack, BlockState state, int light, int overlay, int outlineColor) { add(poseStack, null, null, new Block(state)); }
    public void render(MultiBufferSource.BufferSource buffers) {
        submissions.stream().map(Submission::order).distinct().sorted().forEach(group -> {
            for (var s : submissions) if (s.order == group && s.renderer != null) s.renderer.render(s.pose, buffers.getBuffer(s.type));
            buffers.endBatch();
        });
    }
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
    public record Submission(int order, PoseStack.Pose pose, RenderType type, CustomGeometryRenderer renderer, Object detail) {}
    public record Text(FormattedCharSequence text) {}
    public record Block(BlockState state) {}
}

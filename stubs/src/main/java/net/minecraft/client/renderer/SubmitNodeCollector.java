// Stand-in for Minecraft's SubmitNodeCollector: records submissions per order group and draws them at frame end.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Collects a frame's submissions, each with a copy of the pose it was made under. {@link #order} gives a view
 * submitting into a later group; {@link #render} draws group by group.
 */
public class SubmitNodeCollector {
    private final List<Submission> submissions;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Submission> submissions, int order) {
        this.submissions = submissions;
        this.order = order;
    }

    /** A view of this collector submitting into order group {@code order}. */
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(submissions, order);
    }

    /** Geometry that {@code renderer} writes in {@code type}. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        submissions.add(new Submission(order, poseStack.last().copy(), type, renderer, null));
    }

    /** A line of text at (x, y). */
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        submissions.add(new Submission(order, poseStack.last().copy(), null, null,
                new Text(x, y, text, dropShadow, mode, light, color, backgroundColor)));
    }

    /** A block's model (recorded; the stand-in has no block models to draw). */
    public void submitBlock(PoseStack poseStack, BlockState state, int light, int overlay, int outlineColor) {
        submissions.add(new Submission(order, poseStack.last().copy(), null, null, new Block(state, light, overlay)));
    }

    /** The submissions since the last {@link #clear}, in submission order. */
    public List<Submission> submissions() {
        return List.copyOf(submissions);
    }

    public void clear() {
        submissions.clear();
    }

    /** Runs geometry callbacks into {@code buffers} and text through the font, ending the batch after each group. */
    public void render(MultiBufferSource.BufferSource buffers) {
        List<Submission> sorted = new ArrayList<>(submissions);
        sorted.sort(Comparator.comparingInt(Submission::order));
        for (int i = 0; i < sorted.size(); i++) {
            Submission s = sorted.get(i);
            if (s.renderer() != null) {
                s.renderer().render(s.pose(), buffers.getBuffer(s.type()));
            } else if (s.detail() instanceof Text t) {
                Minecraft.getInstance().font.drawInBatch(t.text(), t.x(), t.y(), t.color(), t.dropShadow(),
                        s.pose().pose(), buffers, t.mode(), t.backgroundColor(), t.light());
            }
            if (i + 1 == sorted.size() || sorted.get(i + 1).order() != s.order()) buffers.endBatch();
        }
    }

    /** Writes custom geometry for a submission. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** A submission: geometry (type and renderer), or a {@link Text} or {@link Block} detail. */
    public record Submission(int order, PoseStack.Pose pose, RenderType type, CustomGeometryRenderer renderer,
            Object detail) {
    }

    /** A submitted line of text. */
    public record Text(float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode mode,
            int light, int color, int backgroundColor) {
    }

    /** A submitted block model. */
    public record Block(BlockState state, int light, int overlay) {
    }
}

package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The replacement path for screens while a shader pack is in use: screen pictures and captions
 * are recorded during the level render and redrawn afterwards.
 */
public final class ScreenOverlay {
    private ScreenOverlay() {
    }

    /** Four corners (xyz ×4) and their UVs (uv ×4). */
    private record Picture(Identifier texture, float[] xyz, float[] uv) {
    }

    /** A caption with the pose matrix it is drawn under. */
    private record Caption(Matrix4f matrix, FormattedCharSequence text, int color,
                           int background) {
    }

    private static final List<Picture> PENDING = new ArrayList<>();
    /** Screen quads drawn so far. */
    private static long draws;
    private static final int MAX_PENDING = 4096;
    private static final List<Caption> PENDING_CAPTIONS = new ArrayList<>();
    /** Captions drawn so far. */
    private static long captionDraws;

    /** Whether captions are redrawn by the overlay. */
    public static boolean ownsCaptions() {
        // Unlike active(), this does not check for the shadow pass.
        return SoundstageRenderTypes.videoProgramInUse()
                == SoundstageRenderTypes.VideoProgram.OVERLAY
                && IrisCompat.isShaderPackInUse();
    }

    /** Captions drawn since startup. */
    public static long captionDraws() {
        return captionDraws;
    }

    /** Whether screens route through the overlay right now. */
    public static boolean active() {
        return SoundstageRenderTypes.videoProgramInUse()
                        == SoundstageRenderTypes.VideoProgram.OVERLAY
                && IrisCompat.isShaderPackInUse() && !IrisCompat.isRenderingShadows();
    }

    /** Total screen quads drawn since startup. */
    public static long draws() {
        return draws;
    }

    /** Queues one screen quad for the redraw. */
    static void record(Identifier texture, float[] xyz, float[] uv) {
        if (PENDING.size() >= MAX_PENDING) PENDING.clear(); // drop the backlog rather than grow without bound
        // The arrays are kept as passed, so changing them before the redraw changes what is drawn.
        PENDING.add(new Picture(texture, xyz, uv));
    }

    /** Queues one caption for the redraw. */
    static void recordCaption(Matrix4f matrix, FormattedCharSequence text, int color,
                              int background) {
        // Captions share the same cap; hitting it drops every queued caption.
        if (PENDING_CAPTIONS.size() >= MAX_PENDING) PENDING_CAPTIONS.clear();
        PENDING_CAPTIONS.add(new Caption(matrix, text, color, background));
    }

    /** Redraws the queued screens and captions under the given model-view matrix, then clears the queues. */
    public static void drawAfterLevel(Matrix4f modelView, Matrix4f projection) {
        // Nothing queued means no stack push and no buffer work.
        if (PENDING.isEmpty() && PENDING_CAPTIONS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        // Push before set(), so the set() below replaces only the pushed copy.
        stack.pushMatrix();
        try {
            stack.set(modelView);
            // One draw per recorded quad, in recording order.
            for (Picture picture : PENDING) {
                // A separate buffer per quad, because each one is drawn with its own texture's
                // render type.
                BufferBuilder buffer = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
                float[] xyz = picture.xyz();
                float[] uv = picture.uv();
                // Each quad reads 12 position floats and 8 UV floats. For example, vertex 2 reads
                // xyz[6..8] and uv[4..5]; shorter arrays throw here.
                for (int v = 0; v < 4; v++) {
                    buffer.addVertex(xyz[v * 3], xyz[v * 3 + 1], xyz[v * 3 + 2])
                            .setUv(uv[v * 2], uv[v * 2 + 1]);
                }
                SoundstageRenderTypes.screenOverlay(picture.texture()).draw(buffer.buildOrThrow());
                draws++;
            }
            if (!PENDING_CAPTIONS.isEmpty()) {
                MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
                for (Caption caption : PENDING_CAPTIONS) {
                    // Background box first, then the text over it.
                    ScreenBlockEntityRenderer.captionBox(caption.matrix(),
                            buffers.getBuffer(SoundstageRenderTypes.textBackground()),
                            mc.font.width(caption.text()));
                    mc.font.drawInBatch(caption.text(), 0, 0, caption.color(), false,
                            caption.matrix(), buffers, Font.DisplayMode.NORMAL, 0,
                            15728880);
                }
                // Caption boxes and text are only batched in the loop; this flush draws them all
                // at once, and the count follows it.
                buffers.endBatch();
                captionDraws += PENDING_CAPTIONS.size();
            }
        } finally {
            PENDING.clear();
            PENDING_CAPTIONS.clear();
            // The finally block clears both queues and pops the model-view stack even if a draw
            // throws. A failed redraw is not replayed next frame, and the caller's model-view
            // matrix is restored.
            stack.popMatrix();
        }
    }
}

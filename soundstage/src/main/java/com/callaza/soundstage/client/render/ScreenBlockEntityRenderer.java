package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.callaza.soundstage.RigStaging;
import com.callaza.soundstage.block.ScreenBlock;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.client.video.ClientSubtitles;
import com.callaza.soundstage.client.video.ClientVideoReceivers;
import com.callaza.soundstage.client.video.NowPlayingCards;
import com.callaza.soundstage.config.SoundstageAppearance;
import com.callaza.soundstage.core.video.DisplayLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.slf4j.LoggerFactory;

/**
 * Draws one cell of a screen display: the black background and bars, the bezel and casing,
 * the cell's slice of the video frame and, on the anchor cell, the subtitles.
 */
public class ScreenBlockEntityRenderer
        implements BlockEntityRenderer<ScreenBlockEntity, BlockEntityState<ScreenBlockEntity>> {

    /** Receivers already announced, so subtitles are logged once per receiver, not per frame. */
    private static final Set<BlockPos> CAPTION_ANNOUNCED =
            ConcurrentHashMap.newKeySet();

    /** Depth of the picture plane inside the cell, in sixteenths of a block. */
    private static final float DEPTH_UNITS = 1.0F;

    /** Width of the bezel, in sixteenths of a block. */
    private static final float BEZEL_UNITS = 1.0F;

    /** How far the bezel sits in front of the picture plane. */
    private static final float BEZEL_DEPTH_EPSILON = 0.004F;

    /** Solid type for the black quads and casing, drawn with the atlas's white sprite. */
    private static final RenderType BEZEL_TYPE = SoundstageRenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS);

    /** The casing's colour: a dark grey rather than pure black. */
    private static final int CASING_RGB = 0x1E1E1E;

    /** Widens the view frustum used by {@link #inView}. */
    private static final double VIEW_MARGIN = 1.1;

    /** Bounding radius of a cell around its centre (about half its diagonal). */
    private static final double CELL_RADIUS = 0.87;

    /** How far the captions sit in front of the picture plane. */
    private static final float CAPTION_DEPTH_EPSILON = 0.008F;

    public ScreenBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    public int getViewDistance() {
        return 96;
    }

    @Override
    public BlockEntityState<ScreenBlockEntity> createRenderState() {
        return new BlockEntityState<>();
    }

    @Override
    public void extractRenderState(ScreenBlockEntity blockEntity,
                                   BlockEntityState<ScreenBlockEntity> state,
                                   float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, breakProgress);
        // The block entity itself is kept, and submit reads it live.
        state.blockEntity = blockEntity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(BlockEntityState<ScreenBlockEntity> state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        if (state.blockEntity == null) return;
        GeometrySink sink = GeometrySinks.submit(poseStack, collector);
        // Captions go into a later order group, so they draw after the screen itself.
        var late = collector.order(1);
        // Each line's backing box is submitted before its text in the later group. Both are drawn
        // at full brightness.
        CaptionOut captions = (stack, matrix, line, width) -> {
            late.submitCustomGeometry(stack, SoundstageRenderTypes.textBackground(),
                    (pose, out) -> captionBox(pose.pose(), out, width));
            late.submitText(stack, 0.0F, 0.0F, line, false,
                    Font.DisplayMode.NORMAL, 0xF000F0, CAPTION_COLOUR, 0, 0);
        };
        draw(state.blockEntity, poseStack, sink, captions, state.lightCoords);
    }

    /**
     * A rough frustum test: whether the cell at {@code pos} may be on screen, judged from the
     * main camera's axes, the field of view and the window's aspect ratio.
     */
    private static boolean inView(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        // With no camera the cell cannot be judged, so it counts as visible.
        if (camera == null) return true;
        Vec3 cam = camera.position();
        Vector3fc forward = camera.forwardVector();
        Vector3fc up = camera.upVector();
        Vector3fc left = camera.leftVector();
        double dx = pos.getX() + 0.5 - cam.x;
        double dy = pos.getY() + 0.5 - cam.y;
        double dz = pos.getZ() + 0.5 - cam.z;
        double depth = dx * forward.x() + dy * forward.y() + dz * forward.z();
        // A cell whose centre lies more than its radius behind the camera cannot reach the view.
        if (depth < -CELL_RADIUS) return false;
        double horizontal = Math.abs(dx * left.x() + dy * left.y() + dz * left.z());
        double vertical = Math.abs(dx * up.x() + dy * up.y() + dz * up.z());
        // Both sizes are floored at 1, so a zero-sized window never divides by zero.
        double aspect = (double) Math.max(1, mc.getWindow().getWidth())
                / Math.max(1, mc.getWindow().getHeight());
        double tanV = Math.tan(Math.toRadians(mc.options.fov().get()) / 2.0) * VIEW_MARGIN;
        double scale = Math.max(depth, 0.0);
        // Depth is clamped at 0, so a cell beside the camera or just behind it passes only within
        // CELL_RADIUS of the axes. The horizontal bound is the vertical bound times the aspect
        // ratio. For example, with a fov of 70 and a 16:9 window, tanV = tan 35° × 1.1 ≈ 0.770. At
        // depth 10 that allows 8.57 blocks vertically and about 14.56 horizontally.
        return vertical <= scale * tanV + CELL_RADIUS
                && horizontal <= scale * tanV * aspect + CELL_RADIUS;
    }

    private void draw(ScreenBlockEntity blockEntity, PoseStack poseStack, GeometrySink sink,
                      CaptionOut captions, int packedLight) {
        BlockState blockState = blockEntity.getBlockState();
        // The state may no longer be a screen block, and then FACING cannot be read.
        if (!(blockState.getBlock() instanceof ScreenBlock)) return;
        Direction facing = blockState.getValue(ScreenBlock.FACING);
        DisplayLayout layout = blockEntity.getDisplayLayout();
        // Without a layout, nothing is drawn, not even the casing.
        if (layout == null) return;

        int col = layout.startCol();
        int row = layout.startRow();

        BlockPos anchor = blockEntity.getReceiverPos();
        // Cells out of view skip the live frame; without a frame, the now-playing card is shown.
        ClientVideoReceivers.Frame present = anchor != null && inView(blockEntity.getBlockPos())
                ? ClientVideoReceivers.present(anchor) : null;
        boolean fromCard = false;
        if (present == null && anchor != null) {
            // The card is sized to the display in cells.
            present = NowPlayingCards.frame(anchor, layout.widthCells(), layout.heightCells());
            fromCard = present != null;
        }

        ScreenBlockEntity.FitMode fitMode = ScreenBlockEntity.FitMode.FIT;
        if (blockEntity.getLevel() != null) {
            // The fit mode is read from the anchor cell, so every cell of the display uses the
            // same mode. If the anchor is not a screen block entity, FIT is kept.
            BlockPos anchorPos = ScreenBlockEntity.anchorPosition(
                    blockEntity.getBlockPos(), facing, layout);
            if (blockEntity.getLevel().getBlockEntity(anchorPos) instanceof ScreenBlockEntity anchorBe) {
                fitMode = anchorBe.getFitMode();
            }
        }

        DisplayLayout.Slice slice = null;
        DisplayLayout.Rect picture = null;
        if (present != null) {
            int videoW = present.width();
            // Under the fault, the height is doubled before fitting. A 1920x1080 frame is then
            // laid out as if it were 1920x2160.
            int videoH = RigStaging.fault("video-squash") ? present.height() * 2 : present.height();
            // Cards are always fitted, never filled.
            picture = (fitMode == ScreenBlockEntity.FitMode.FILL && !fromCard)
                    ? DisplayLayout.fill(videoW, videoH, layout.widthCells(), layout.heightCells())
                    : DisplayLayout.fit(videoW, videoH, layout.widthCells(), layout.heightCells());
            slice = DisplayLayout.slice(picture, col, row);
        }

        // Rows grow upward: the cell below is row - 1. An edge gets a bezel or casing wall only
        // where the layout has no neighbouring cell.
        boolean drawLeft = !layout.contains(col - 1, row);
        boolean drawRight = !layout.contains(col + 1, row);
        boolean drawBottom = !layout.contains(col, row - 1);
        boolean drawTop = !layout.contains(col, row + 1);

        // The counter-clockwise turn of the facing is the right-hand side for a viewer looking at
        // the front. u grows that way.
        Direction screenRight = facing.getCounterClockWise();
        int rx = screenRight.getStepX();
        int rz = screenRight.getStepZ();
        int fx = facing.getStepX();
        int fz = facing.getStepZ();
        // The picture plane is 1/16 of a block in front of the cell's back.
        float offset = DEPTH_UNITS / 16.0F;
        float pull = offset + BEZEL_DEPTH_EPSILON;
        float bezel = BEZEL_UNITS / 16.0F;
        poseStack.pushPose();
        // The corner() coordinates are relative to the cell's centre, so the pose is moved there
        // first. It is popped again at the end of draw.
        poseStack.translate(0.5, 0.5, 0.5);

        // The lambda needs a variable that is effectively final. slice itself is assigned twice.
        DisplayLayout.Slice finalSlice = slice;
        sink.emit(BEZEL_TYPE, AtlasSprites.white((pose, builder) -> {
            if (finalSlice == null) {
                // No picture: the whole cell is black.
                blackQuad(pose, builder, rx, rz, fx, fz, 0.0F, 1.0F, 0.0F, 1.0F, offset, 0xF000F0);
            } else {
                // Black bars around the picture's part of this cell.
                float l = (float) finalSlice.cellX();
                float r = l + (float) finalSlice.cellWidth();
                float b = (float) finalSlice.cellY();
                float t = b + (float) finalSlice.cellHeight();
                // The left and right bars span the full height. The bottom and top bars span only
                // l to r, so no area is drawn twice. For example, a slice at cellX 0.25 with width
                // 0.5 gets bars from 0 to 0.25 and from 0.75 to 1.
                if (l > 0.0F) blackQuad(pose, builder, rx, rz, fx, fz, 0.0F, l, 0.0F, 1.0F, offset, 0xF000F0);
                if (r < 1.0F) blackQuad(pose, builder, rx, rz, fx, fz, r, 1.0F, 0.0F, 1.0F, offset, 0xF000F0);
                if (b > 0.0F) blackQuad(pose, builder, rx, rz, fx, fz, l, r, 0.0F, b, offset, 0xF000F0);
                if (t < 1.0F) blackQuad(pose, builder, rx, rz, fx, fz, l, r, t, 1.0F, offset, 0xF000F0);
            }

            // The bezel, lit by the world, just in front of the picture plane.
            // Dropped at each edge where the screen continues, so panels meet flush.
            if (drawLeft || drawRight || drawBottom || drawTop) {
                // The bottom and top strips run between the left and right insets, so the corners
                // are not covered twice. Each inset is 1/16 = 0.0625 of the cell.
                float left = drawLeft ? bezel : 0.0F;
                float right = 1.0F - (drawRight ? bezel : 0.0F);
                float bottom = drawBottom ? bezel : 0.0F;
                float top = 1.0F - (drawTop ? bezel : 0.0F);
                // The bezel sits at pull = 0.0625 + 0.004 = 0.0665. That is just in front of the
                // picture, so the two never share a depth. It uses world light, while the bars and
                // picture use full brightness (0xF000F0).
                if (drawLeft) blackQuad(pose, builder, rx, rz, fx, fz, 0.0F, left, 0.0F, 1.0F, pull, packedLight);
                if (drawRight) blackQuad(pose, builder, rx, rz, fx, fz, right, 1.0F, 0.0F, 1.0F, pull, packedLight);
                if (drawBottom) blackQuad(pose, builder, rx, rz, fx, fz, left, right, 0.0F, bottom, pull, packedLight);
                if (drawTop) blackQuad(pose, builder, rx, rz, fx, fz, left, right, top, 1.0F, pull, packedLight);
            }

            // The casing behind the panel, unless a fault turns it off.
            if (!RigStaging.fault("video-no-back") && !RigStaging.fault("video-no-back-lit")) {
                casing(pose, builder, rx, rz, fx, fz,
                        drawLeft, drawRight, drawBottom, drawTop, pull, packedLight);
            }
        }));

        // A slice exists only when present is non-null, so present.texture() has a value here.
        if (finalSlice != null) {
            boolean backwards = RigStaging.fault("video-no-back-lit");
            sink.emit(SoundstageRenderTypes.video(present.texture()), (pose, builder) -> {
                picture(pose, builder, rx, rz, fx, fz, finalSlice, offset, false);
                // Under the fault the picture is also drawn facing backwards.
                if (backwards) {
                    picture(pose, builder, rx, rz, fx, fz, finalSlice, offset, true);
                }
            });
            if (ScreenOverlay.active()) {
                // Hand the overlay the same quad as well.
                recordOverlay(poseStack.last(), present.texture(),
                        rx, rz, fx, fz, finalSlice, offset);
            }
        }
        // Subtitles come only from a live frame, never from a card, and only on the anchor cell.
        if (present != null && !fromCard && col == layout.anchorCol() && row == layout.anchorRow()
                && SoundstageAppearance.showSubtitles()) {
            // Subtitles are drawn once for the whole display, from its anchor cell.
            String line = ClientSubtitles.activeText(anchor, present.ptsMillis());
            if (line != null && !line.isEmpty()) {
                // Captions follow the part of the picture that is actually visible on the display.
                DisplayLayout.Rect shown = visiblePicture(picture, layout.widthCells(), layout.heightCells());
                DisplayLayout.Rect captionArea = layout.captionArea(shown);
                // Under the fault the caption area starts no lower than the picture's foot.
                if (captionArea != null && RigStaging.fault("caption-from-picture")) {
                    // For example, with a caption area at y 0 and height 0.5, and a picture foot
                    // at 0.2, the area becomes y 0.2 with height 0.3. Its top edge does not move.
                    double foot = Math.max(captionArea.y(), shown.y());
                    captionArea = new DisplayLayout.Rect(captionArea.x(), foot,
                            captionArea.width(), captionArea.y() + captionArea.height() - foot);
                }
                if (captionArea != null) {
                    renderCaption(poseStack, captions, facing, shown, captionArea,
                            col, row, offset, line);
                }
                // add returns true only the first time a receiver is seen. The set is only ever
                // added to, so each receiver is logged once, whether or not a caption area
                // existed.
                if (CAPTION_ANNOUNCED.add(anchor)) {
                    LoggerFactory.getLogger("Soundstage").info(captionArea != null
                            ? "Soundstage: drawing subtitles for receiver {} on its display."
                            : "Soundstage: a subtitle is due for receiver {}, but its display "
                            + "has no row to draw it on.", anchor.toShortString());
                }
            }
        }
        // There are no returns after the push, so this always balances it.
        poseStack.popPose();
    }

    /** The part of a picture that lies inside the cells it is drawn across. */
    private static DisplayLayout.Rect visiblePicture(DisplayLayout.Rect picture,
                                                     int widthCells, int heightCells) {
        // In FILL the picture can extend past the display. For example, x -0.5 with width 4 on a
        // 3-cell display clips to x 0, width 3.
        double x = Math.max(picture.x(), 0.0);
        double y = Math.max(picture.y(), 0.0);
        double right = Math.min(picture.x() + picture.width(), widthCells);
        double top = Math.min(picture.y() + picture.height(), heightCells);
        return new DisplayLayout.Rect(x, y, right - x, top - y);
    }

    /** Draws up to three wrapped caption lines on the panel, each on its own backing box. */
    private static void renderCaption(PoseStack poseStack, CaptionOut captions, Direction facing,
                                      DisplayLayout.Rect picture, DisplayLayout.Rect area,
                                      int col, int row, float depth, String raw) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // A line is sized against the picture's height, not the whole display's.
        float lineBlocks = (float) Math.max(0.06, picture.height() / captionLinesPerPicture());
        float s = lineBlocks / font.lineHeight;
        // Wrap to 90% of the caption area's width.
        int wrapPx = Math.max(20, (int) (0.90 * area.width() / s));

        List<FormattedCharSequence> lines = new ArrayList<>();
        for (var line : font.split(Component.literal(raw)
                .withStyle(st -> st.withFont(SUBTITLE_FONT_STYLE)), wrapPx)) {
            // The padding is a space on each end, so the box covers it with real width.
            lines.add(FormattedCharSequence.composite(PAD, line, PAD));
        }
        // At most three lines are drawn.
        int shown = Math.min(lines.size(), 3);
        if (shown == 0) return;

        poseStack.pushPose();
        float angle = RigStaging.fault("caption-yaw-positive") ? facing.toYRot() : -facing.toYRot();
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));

        // The pose origin is this cell's centre. The position is therefore given in display cells,
        // minus this cell's centre at (col + 0.5, row + 0.5).
        float localX = (float) (area.x() + area.width() / 2.0 - (col + 0.5));
        // The margin is a share of the picture's height, for example 0.07 × 2 = 0.14 blocks.
        // Adding CAPTION_BOX_BOTTOM × s lifts the line so the bottom of its box, not its baseline,
        // rests on that margin.
        float localY = (float) (area.y() + picture.height() * CAPTION_BOTTOM_MARGIN - (row + 0.5))
                + (float) (CAPTION_BOX_BOTTOM * s);
        // Just in front of the picture plane.
        float localZ = depth - 0.5F + CAPTION_DEPTH_EPSILON;
        poseStack.translate(localX, localY, localZ);
        // y is negated because font pixels grow downward.
        poseStack.scale(s, -s, s);

        boolean capture = ScreenOverlay.active();
        // Captions go into the level unless the overlay owns them. The fault forces them into the
        // level anyway.
        boolean inLevel = !ScreenOverlay.ownsCaptions()
                || RigStaging.fault("caption-in-level-under-pack");
        for (int i = 0; i < shown; i++) {
            // The last shown line sits at the bottom; earlier lines stack upward.
            var line = lines.get(shown - 1 - i);
            int width = font.width(line);
            poseStack.pushPose();
            // This centres the line. Because of the negative y scale, -(i × 12) font pixels moves
            // each earlier line upward.
            poseStack.translate(-width / 2.0F, -(i * CAPTION_LINE_ADVANCE), 0.0F);
            var lineMatrix = poseStack.last().pose();
            if (inLevel) {
                captions.line(poseStack, lineMatrix, line, width);
            }
            if (capture) {
                // Also record the caption for the screen overlay.
                ScreenOverlay.recordCaption(new Matrix4f(lineMatrix), line, CAPTION_COLOUR, CAPTION_BOX);
            }
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /** The font captions are drawn in. */
    private static final Identifier SUBTITLE_FONT =
            Identifier.fromNamespaceAndPath("soundstage", "subtitle");

    private static final FontDescription SUBTITLE_FONT_STYLE =
            new FontDescription.Resource(SUBTITLE_FONT);

    /** Receives each caption line, with its matrix and width, for drawing in the level. */
    @FunctionalInterface
    private interface CaptionOut {
        void line(PoseStack pose, Matrix4f matrix,
                  FormattedCharSequence text, int width);
    }

    /** Vertical extent of a line's backing box, in font pixels. */
    private static final float CAPTION_BOX_TOP = -0.5F;
    /**
     * The box runs from -0.5 to 11.5, which is 12 font pixels. That equals CAPTION_LINE_ADVANCE,
     * so stacked boxes touch with no gap.
     */
    private static final float CAPTION_BOX_BOTTOM = 11.5F;
    /** Font pixels between one caption line and the next. */
    private static final float CAPTION_LINE_ADVANCE = 12.0F;

    /** Gap below the bottom caption line, as a fraction of the picture's height. */
    private static final double CAPTION_BOTTOM_MARGIN = 0.07;

    /** Opaque white. */
    private static final int CAPTION_COLOUR = 0xFFFFFFFF;

    /** The box's tint: translucent black. */
    private static final int CAPTION_BOX = 0xBF000000;

    /** The tint {@link #captionBox} draws: opaque under the {@code caption-box-opaque} fault. */
    private static int captionBoxColour() {
        return RigStaging.fault("caption-box-opaque") ? 0xFF000000 : CAPTION_BOX;
    }

    /** A space in the subtitle font, padding each end of a line. */
    private static final FormattedCharSequence PAD = Component
            .literal(" ").withStyle(st -> st.withFont(SUBTITLE_FONT_STYLE)).getVisualOrderText();

    /** Fills a line's backing box from {@code -1} to {@code width}, just behind the text. */
    static void captionBox(Matrix4f matrix, VertexConsumer out, int width) {
        float x0 = -1.0F;
        float x1 = width;
        float y0 = CAPTION_BOX_TOP;
        float y1 = CAPTION_BOX_BOTTOM;
        // The box sits slightly behind the text, which is drawn at z 0.
        float z = -0.01F;
        int colour = captionBoxColour();
        out.addVertex(matrix, x0, y1, z).setColor(colour).setLight(0xF000F0);
        out.addVertex(matrix, x1, y1, z).setColor(colour).setLight(0xF000F0);
        out.addVertex(matrix, x1, y0, z).setColor(colour).setLight(0xF000F0);
        out.addVertex(matrix, x0, y0, z).setColor(colour).setLight(0xF000F0);
    }

    /** How many caption lines fit in the picture's height at the chosen subtitle size. */
    private static double captionLinesPerPicture() {
        // The switch covers every size. More lines per picture means smaller text.
        return switch (SoundstageAppearance.subtitleSize()) {
            case SMALL -> 18.0;
            case MEDIUM -> 14.0;
            case LARGE -> 10.0;
        };
    }

    private record Corner(float x, float y, float z) {}

    /**
     * A point in the cell, relative to its centre: {@code u} runs from 0 to 1 along the screen's
     * right, {@code v} from 0 to 1 upward, and {@code depth} from the back of the cell along the facing.
     */
    private static Corner corner(int rx, int rz, int fx, int fz, float u, float v, float depth) {
        // For example, facing north (fx 0, fz -1) with the right pointing west (rx -1, rz 0), the
        // point u 1, v 0, depth 0 lands at (-0.5, -0.5, 0.5). The back of the cell is its south
        // face, and the front faces -z.
        float x = rx * (u - 0.5F) + fx * (depth - 0.5F);
        float y = v - 0.5F;
        float z = rz * (u - 0.5F) + fz * (depth - 0.5F);
        return new Corner(x, y, z);
    }

    /** Draws a black quad that runs from {@code u0} to {@code u1}, and {@code v0} to {@code v1},
     *  across the cell. */
    private static void blackQuad(
            PoseStack.Pose pose, VertexConsumer out,
            int rx, int rz, int fx, int fz,
            float u0, float u1, float v0, float v1, float depth, int light) {
        Corner a = corner(rx, rz, fx, fz, u0, v0, depth);
        Corner b = corner(rx, rz, fx, fz, u1, v0, depth);
        Corner c = corner(rx, rz, fx, fz, u1, v1, depth);
        Corner d = corner(rx, rz, fx, fz, u0, v1, depth);
        // The colour is black at full alpha, and the normal always points out of the screen's
        // front.
        Mesh.emitQuad(pose, out, a.x(), a.y(), a.z(), b.x(), b.y(), b.z(),
                c.x(), c.y(), c.z(), d.x(), d.y(), d.z(), 0x00, 0xFF, fx, 0.0F, fz, light,
                OverlayTexture.NO_OVERLAY);
    }

    /**
     * The back of the cell, plus a side wall on each edge where the display ends, reaching
     * from the back up to {@code depth}, in the casing colour.
     */
    private static void casing(PoseStack.Pose pose, VertexConsumer out,
                               int rx, int rz, int fx, int fz,
                               boolean left, boolean right, boolean bottom, boolean top,
                               float depth, int light) {
        // The back face, across the whole cell.
        casingQuad(pose, out, rx, rz, fx, fz, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, -fx, 0, -fz, light);
        if (left) casingQuad(pose, out, rx, rz, fx, fz, 0, 0, 0, 0, 0, depth, 0, 1, depth, 0, 1, 0, -rx, 0, -rz, light);
        if (right) casingQuad(pose, out, rx, rz, fx, fz, 1, 0, 0, 1, 1, 0, 1, 1, depth, 1, 0, depth, rx, 0, rz, light);
        if (bottom) casingQuad(pose, out, rx, rz, fx, fz, 0, 0, 0, 1, 0, 0, 1, 0, depth, 0, 0, depth, 0, -1, 0, light);
        if (top) casingQuad(pose, out, rx, rz, fx, fz, 0, 1, 0, 0, 1, depth, 1, 1, depth, 1, 1, 0, 0, 1, 0, light);
    }

    /** One casing quad, from four ({@code u}, {@code v}, depth) corners, in {@link #CASING_RGB}. */
    private static void casingQuad(PoseStack.Pose pose, VertexConsumer out,
                                   int rx, int rz, int fx, int fz,
                                   float u0, float v0, float p0,
                                   float u1, float v1, float p1,
                                   float u2, float v2, float p2,
                                   float u3, float v3, float p3,
                                   int nx, int ny, int nz, int light) {
        Corner a = corner(rx, rz, fx, fz, u0, v0, p0);
        Corner b = corner(rx, rz, fx, fz, u1, v1, p1);
        Corner c = corner(rx, rz, fx, fz, u2, v2, p2);
        Corner d = corner(rx, rz, fx, fz, u3, v3, p3);
        Mesh.emitQuad(pose, out, a.x(), a.y(), a.z(), b.x(), b.y(), b.z(),
                c.x(), c.y(), c.z(), d.x(), d.y(), d.z(),
                CASING_RGB, 0xFF, nx, ny, nz, light, OverlayTexture.NO_OVERLAY);
    }

    /** Records what {@link #picture} draws — same corners, same UVs — in transformed positions,
     *  for the screen overlay. */
    private static void recordOverlay(PoseStack.Pose pose, Identifier texture,
            int rx, int rz, int fx, int fz, DisplayLayout.Slice slice, float depth) {
        float x0 = (float) slice.cellX();
        float x1 = x0 + (float) slice.cellWidth();
        float y0 = (float) slice.cellY();
        float y1 = y0 + (float) slice.cellHeight();
        float u0 = (float) slice.u0();
        float v0 = (float) slice.v0();
        float u1 = (float) slice.u1();
        float v1 = (float) slice.v1();
        var corners = new Corner[] {
                corner(rx, rz, fx, fz, x0, y0, depth),
                corner(rx, rz, fx, fz, x1, y0, depth),
                corner(rx, rz, fx, fz, x1, y1, depth),
                corner(rx, rz, fx, fz, x0, y1, depth)
        };
        float[] xyz = new float[corners.length * 3];
        Vector3f out = new Vector3f();
        for (int i = 0; i < corners.length; i++) {
            // Positions are stored after the pose's transform, so the overlay needs no pose of its
            // own.
            pose.pose().transformPosition(corners[i].x(), corners[i].y(), corners[i].z(), out);
            xyz[i * 3] = out.x();
            xyz[i * 3 + 1] = out.y();
            xyz[i * 3 + 2] = out.z();
        }
        // The UVs pair with the corners in picture()'s order. The lower corners take v1, so the
        // frame's v runs downward on screen.
        ScreenOverlay.record(texture, xyz, new float[] {u0, v1, u1, v1, u1, v0, u0, v0});
    }

    /** Draws the slice's region of the frame across the cell, at full brightness. */
    private static void picture(PoseStack.Pose pose, VertexConsumer out,
                                int rx, int rz, int fx, int fz, DisplayLayout.Slice slice, float depth) {
        picture(pose, out, rx, rz, fx, fz, slice, depth, false);
    }

    private static void picture(PoseStack.Pose pose, VertexConsumer out,
                                int rx, int rz, int fx, int fz, DisplayLayout.Slice slice, float depth,
                                boolean reversed) {
        float x0 = (float) slice.cellX();
        float x1 = x0 + (float) slice.cellWidth();
        float y0 = (float) slice.cellY();
        float y1 = y0 + (float) slice.cellHeight();
        float u0 = (float) slice.u0();
        float v0 = (float) slice.v0();
        float u1 = (float) slice.u1();
        float v1 = (float) slice.v1();

        Corner a = corner(rx, rz, fx, fz, x0, y0, depth);
        Corner b = corner(rx, rz, fx, fz, x1, y0, depth);
        Corner c = corner(rx, rz, fx, fz, x1, y1, depth);
        Corner d = corner(rx, rz, fx, fz, x0, y1, depth);
        // A reversed quad faces away from the screen's front.
        if (reversed) {
            // Only the normal is flipped here. The reversed winding below turns the face itself.
            fx = -fx;
            fz = -fz;
        }
        // The normal is taken through the pose, like the positions.
        Vector3f n = pose.transformNormal(fx, 0, fz, new Vector3f());
        int overlay = OverlayTexture.NO_OVERLAY;
        if (!reversed) {
            Mesh.addTintedVertex(out, pose, a.x(), a.y(), a.z(), u0, v1, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
            Mesh.addTintedVertex(out, pose, b.x(), b.y(), b.z(), u1, v1, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
            Mesh.addTintedVertex(out, pose, c.x(), c.y(), c.z(), u1, v0, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
            Mesh.addTintedVertex(out, pose, d.x(), d.y(), d.z(), u0, v0, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
        } else {
            // The same quad wound the other way, so it faces backwards.
            Mesh.addTintedVertex(out, pose, a.x(), a.y(), a.z(), u0, v1, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
            Mesh.addTintedVertex(out, pose, d.x(), d.y(), d.z(), u0, v0, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
            Mesh.addTintedVertex(out, pose, c.x(), c.y(), c.z(), u1, v0, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
            Mesh.addTintedVertex(out, pose, b.x(), b.y(), b.z(), u1, v1, 0xFFFFFF, 0xFF, n.x(), n.y(), n.z(), 0xF000F0, overlay);
        }
    }

}

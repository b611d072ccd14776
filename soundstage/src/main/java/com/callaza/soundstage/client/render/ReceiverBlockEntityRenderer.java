/*
 * Draws a receiver block, both in the world and through drawItem. extractRenderState copies the
 * block entity and partial tick into the render state, and submit hands them to draw. draw rotates
 * the pose by the block's ROTATION and emits the base block model. It then draws the cached
 * chassis, a panel mesh keyed on every control value it shows, and per-frame needles from the
 * receiver's left and right levels. Last come the blended passes: key and lamp halos, meter
 * backlights, and tube glow and glass. The tube glass goes before or after the glow passes
 * depending on whether a shader pack is in use. The StaticMesh caches and lastGlowKey are static,
 * so every receiver shares them.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.callaza.soundstage.RigStaging;
import com.callaza.soundstage.block.ReceiverBlock;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.audio.ClientAudioReceiver;
import com.callaza.soundstage.core.KnobSweep;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Renders a receiver: the amplifier chassis and wooden cheeks, the meter needles, the
 * transport keys, signal lamp and volume knob, and the glowing tubes.
 *
 * <p>Needle levels and tube glow come from the block's {@link ClientAudioReceiver}; without
 * one the needles rest at zero and the tubes idle dimly.
 *
 * @see ClientAudioReceiver
 * @see AmplifierChassisRenderer
 */
public class ReceiverBlockEntityRenderer implements BlockEntityRenderer<ReceiverBlockEntity, BlockEntityState<ReceiverBlockEntity>> {
    /**
     * Only the filament backlight in renderTubeGlow uses this texture.
     */
    private static final Identifier LED_TEXTURE = Identifier.fromNamespaceAndPath("soundstage", "textures/block/led.png");

    // --- Chassis panel layout (art pixels: origin top-left, x right, y down) -------------
    private static final float PX_PER_UNIT = 16f;
    /**
     * Art pixel (0, 0) maps to block units (15, 6) through faceX and faceY, and every 16 art
     * pixels moves one block unit left or down from there.
     */
    private static final float FACE_HEIGHT_UNITS = 6f;
    private static final float FACE_ORIGIN_UNITS = 15f;
    /**
     * Each meter face is 72 by 56 art pixels with its top at y 14; the left meter starts at x 16
     * and the right at x 96.
     */
    private static final float METER_W = 72f;
    private static final float METER_H = 56f;
    private static final float METER_Y = 14f;
    private static final float LEFT_METER_X = 16f;
    private static final float RIGHT_METER_X = 96f;
    private static final float DIAL_INSET = 3f;

    /**
     * The needle arm is 34 art pixels long, measured from the pivot.
     */
    private static final float NEEDLE_RADIUS_PX = 34f;
    /**
     * Angles are in art space, where y runs down, so -90 degrees points straight up the face;
     * level 0 rests at -140 and level 1 reaches -40.
     */
    private static final float SWEEP_REST_DEG = -140f;
    private static final float SWEEP_FULL_DEG = -40f;
    /**
     * Every needle vertex uses this one depth, 0.9 block units through at(), set against the
     * face's 1.0.
     */
    private static final float NEEDLE_Z = at(0.9f);
    // Width is a pixel length perpendicular to the sweep, on the face (not in depth).
    private static final float NEEDLE_WIDTH_PIVOT_PX = 2.4f;
    private static final float NEEDLE_WIDTH_TIP_PX = 1.0f;
    /**
     * Colour channels of the needle, given as 0 to 255 values.
     */
    private static final int NEEDLE_R = 44, NEEDLE_G = 41, NEEDLE_B = 36;

    /**
     * Key i starts 30 + 16 * i art pixels from the left and is 10 wide and 8 tall from y 74, so
     * key 3 spans x 78 to 88.
     */
    private static final float BUTTON_FIRST_X_PX = 30f;
    private static final float BUTTON_PITCH_PX = 16f;
    private static final float BUTTON_W_PX = 10f;
    private static final float BUTTON_TOP_PX = 74f;
    private static final float BUTTON_H_PX = 8f;

    /**
     * Knob centre (190, 44) and radius 17, in art pixels; its side wall runs from depth 0.2 to 1.0
     * block units.
     */
    private static final float KNOB_X_PX = 190f;
    private static final float KNOB_Y_PX = 44f;
    private static final float KNOB_RADIUS_PX = 17f;
    private static final float KNOB_FRONT_Z = at(0.2f);
    private static final float KNOB_BACK_Z = at(1.0f);

    // --- Tube glow -------------------------------------------------------------------
    private static final Identifier TUBE_TEXTURE = Identifier.fromNamespaceAndPath("soundstage", "textures/block/receiver_tube.png");
    private static final Identifier HALO_TEXTURE = Identifier.fromNamespaceAndPath("soundstage", "textures/block/tube_halo.png");
    private static final Identifier GLOW_TEXTURE = Identifier.fromNamespaceAndPath("soundstage", "textures/block/led_glow.png");
    /**
     * X positions of the four tubes, in block units, all at z 8; the pool and halo loops iterate
     * this array, so each entry adds one pool and one halo.
     */
    private static final float[] TUBE_CENTERS_X = {4f, 7f, 10f, 13f};
    private static final float TUBE_CENTER_Z = 8f;
    /**
     * The filament cylinder, in block units, that AmplifierChassisRenderer.backlight is given.
     */
    private static final float FILAMENT_RADIUS = 0.98f;
    private static final float FILAMENT_BOTTOM = 7.1f;
    private static final float FILAMENT_TOP = 11.1f;
    /**
     * The pool's half-size goes through units(), and its height through at().
     */
    private static final float POOL_HALF = 4.6f;
    private static final float POOL_HEIGHT = 6.74f;
    /**
     * These gains multiply the glow level before scale() clamps each channel to 255, so values
     * above 1 saturate sooner.
     */
    private static final float BACKLIGHT_GAIN = 1.6f;
    private static final float HALO_GAIN = 0.75f;
    private static final float POOL_GAIN = 1.4f;
    /**
     * Halo quad half extents go through units(), and its centre height through at().
     */
    private static final float HALO_HALF_WIDTH = 3.0f;
    private static final float HALO_HALF_HEIGHT = 4.2f;
    private static final float HALO_CENTER_Y = 9.4f;
    /**
     * Colour endpoints that the tube glow lerps between as redness goes from 0 to 1.
     */
    private static final int GLOW_WARM_R = 255, GLOW_WARM_G = 148, GLOW_WARM_B = 58;
    private static final int GLOW_HOT_R = 255, GLOW_HOT_G = 62, GLOW_HOT_B = 34;

    /**
     * Keys travel between 0.45 (raised) and 0.12 (pressed) block units in front of FACE_Z, after
     * units() scales them.
     */
    private static final float FACE_Z = at(1.0f);
    private static final float KEY_OUT_UNITS = 0.45f;
    private static final float KEY_IN_UNITS = 0.12f;

    private static float at(float blockUnits) { return CabinetRenderer.at(blockUnits); }
    /**
     * units divides by 16, so units(0.45) is 0.028125.
     */
    private static float units(float blockUnits) { return blockUnits / PX_PER_UNIT; }
    /**
     * faceX subtracts from FACE_ORIGIN_UNITS, so art x grows to the left: faceX(16) is at(14) and
     * faceX(190) is at(3.125).
     */
    private static float faceX(float artPx) { return at(FACE_ORIGIN_UNITS - artPx / PX_PER_UNIT); }
    /**
     * faceY(14) is at(6 - 0.875), which is at(5.125); larger art y lands lower on the face.
     */
    private static float faceY(float artPx) { return at(FACE_HEIGHT_UNITS - artPx / PX_PER_UNIT); }
    /**
     * This divides by 16 twice and skips at(), so pxLength(16) is 0.0625.
     */
    private static float pxLength(float artPx) { return artPx / PX_PER_UNIT / PX_PER_UNIT; }

    /**
     * No state is taken from the context.
     */
    public ReceiverBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public BlockEntityState<ReceiverBlockEntity> createRenderState() {
        return new BlockEntityState<>();
    }

    @Override
    public void extractRenderState(ReceiverBlockEntity blockEntity, BlockEntityState<ReceiverBlockEntity> state, float partialTick, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
        // The block entity and partial tick are kept on the state because submit reads only the
        // state.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, camera, breaking);
        state.blockEntity = blockEntity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(BlockEntityState<ReceiverBlockEntity> state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // There is nothing to draw until extractRenderState has stored a block entity.
        if (state.blockEntity == null) return;
        // Drawing happens through a sink built from the pose stack and collector; the overlay is
        // always NO_OVERLAY here.
        draw(state.blockEntity, state.partialTick, poseStack, GeometrySinks.submit(poseStack, collector), state.lightCoords, OverlayTexture.NO_OVERLAY, null);
    }


    // ================================================================================
    // Static chassis, cheeks and panel furniture.
    // ================================================================================

    /** Cache key for the static chassis mesh. */
    private record ReceiverStaticKey(SpeakerFinish finish, int light, int overlay) {
    }

    /**
     * These mesh caches are static, so all receivers share them; their cache keys hold only the
     * values each mesh's geometry depends on.
     */
    private static final StaticMesh GLASS_MESH = new StaticMesh(8);
    private static final StaticMesh BACKLIGHT_MESH = new StaticMesh(8);

    /**
     * The glass geometry depends only on light and overlay.
     */
    private record GlassKey(int light, int overlay) {
    }

    /**
     * The backlight is built white and tinted when drawn, so only the overlay takes part in its
     * key.
     */
    private record BacklightKey(int overlay) {
    }

    private static final StaticMesh POOL_MESH = new StaticMesh(8);
    private static final StaticMesh HALO_MESH = new StaticMesh(8);

    /**
     * Pool and halo share this key type; both are built white and tinted per frame.
     */
    private record GlowKey(int overlay) {
    }

    /**
     * When this fault is active, the pool and halo quads are emitted directly instead of
     * through their blended meshes.
     */
    private static boolean glowSubmittedLive() {
        // With this true, the pool and halo colours are baked into fresh vertices every frame
        // instead of tinting a cached white mesh.
        return RigStaging.fault("blended-unordered");
    }

    /** Reused while the overlay stays the same. */
    private static GlowKey lastGlowKey = new GlowKey(0);

    private static GlowKey glowKey(int overlay) {
        // A new key is made only when the overlay differs, so frames with an unchanged overlay
        // reuse one instance.
        if (lastGlowKey.overlay() != overlay) lastGlowKey = new GlowKey(overlay);
        return lastGlowKey;
    }

    /** The cacheable part of the chassis. */
    private static void renderReceiverStatic(SpeakerFinish finish, GeometrySink sink, int light, int overlay) {
        // Cheeks with an opaque finish are baked into the cached mesh; transparent ones are drawn
        // each frame in draw instead.
        if (!finish.isTransparent()) renderCheeks(finish, sink, light, overlay);
        sink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, consumer) ->
                AmplifierChassisRenderer.render(pose, consumer, light, overlay)));
    }

    private static void renderCheeks(SpeakerFinish finish, GeometrySink sink, int light, int overlay) {
        CabinetRenderer.renderWoodBox(finish, 0f, 0f, 1f, 1f, 6.8f, 15f, sink, light, overlay);
        CabinetRenderer.renderWoodBox(finish, 15f, 0f, 1f, 16f, 6.8f, 15f, sink, light, overlay);
    }

    /**
     * Same path as the world render, with a partial tick of 0 and the caller's sink, light and
     * overlay; the receiver is still looked up by the block entity's position.
     */
    void drawItem(ReceiverBlockEntity blockEntity, PoseStack poseStack, GeometrySink sink, int packedLight, int packedOverlay) {
        draw(blockEntity, 0f, poseStack, sink, packedLight, packedOverlay, null);
    }

    private void draw(ReceiverBlockEntity blockEntity, float partialTick, PoseStack poseStack, GeometrySink sink, int packedLight, int packedOverlay, Object bufferSource) {
        BlockState state = blockEntity.getBlockState();
        // If the state no longer belongs to a ReceiverBlock, ROTATION could not be read, so the
        // method bails out before pushing a pose.
        if (!(state.getBlock() instanceof ReceiverBlock)) return;

        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);

        int rotation = state.getValue(ReceiverBlock.ROTATION);
        // There are 16 steps per turn, so each step is 22.5 degrees; for example, a rotation of 4
        // gives 90 degrees of yaw.
        float baseYaw = rotation * 360f / 16f;
        poseStack.mulPose(Axis.YP.rotationDegrees(baseYaw));
        poseStack.translate(-0.5, -0.5, -0.5);

        // The yaw is already on the pose stack, so the model is fetched for rotation 0.
        BlockState baseState = state.setValue(ReceiverBlock.ROTATION, 0);
        sink.emitBlockModel(SoundstageRenderTypes.cutoutBlock(), baseState, packedLight, packedOverlay);

        // Levels stay 0, with the needles at rest, when no receiver exists for this position.
        float left = 0, right = 0;
        ClientAudioReceiver receiver = AudioDecoder.getReceiver(blockEntity.getBlockPos());
        if (receiver != null) {
            // Both channels are sampled at the same audible sequence, so the two needles match in
            // time; each level is clamped to 0..1 before it sets a sweep angle.
            double audible = receiver.audibleSequenceThisFrame();
            left = Mth.clamp(receiver.sampleLeftLevel(audible), 0, 1);
            right = Mth.clamp(receiver.sampleRightLevel(audible), 0, 1);
        }

        // From here on the origin is back at the block centre within the rotated frame, and the
        // cached meshes and face coordinates are drawn relative to it.
        poseStack.translate(0.5, 0.5, 0.5);
        // The key holds everything renderReceiverStatic reads, so a change of finish, light or
        // overlay selects a different cached mesh.
        blockEntity.renderCache.render(
                new ReceiverStaticKey(blockEntity.getFinish(), packedLight, packedOverlay), poseStack, sink,
                (scratch, staticSink) -> renderReceiverStatic(blockEntity.getFinish(), staticSink, packedLight, packedOverlay));
        if (blockEntity.getFinish().isTransparent()) renderCheeks(blockEntity.getFinish(), sink, packedLight, packedOverlay);
        float leftLevel = left, rightLevel = right; // lambdas need effectively-final locals
        // No signal without a receiver or while its ring is empty.
        boolean signal = receiver != null && !receiver.ring.isEmpty();
        // PanelKey must list every value renderPanel reads; a control that changes the panel but
        // is missing from the key would leave a stale mesh on screen.
        PANEL_MESH.render(
                new PanelKey(blockEntity.isPlaying(), blockEntity.getLoopMode(), blockEntity.isShuffle(), blockEntity.isLocked(), signal, shownVolume(blockEntity), packedLight, packedOverlay),
                poseStack, sink,
                (scratch, panelSink) -> panelSink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, consumer) ->
                        renderPanel(pose, consumer, blockEntity, signal, packedLight, packedOverlay))));
        // Needles are emitted outside any cache because their levels change every frame.
        sink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, consumer) -> {
            renderNeedle(pose, consumer, LEFT_METER_X, leftLevel, packedLight, packedOverlay);
            renderNeedle(pose, consumer, RIGHT_METER_X, rightLevel, packedLight, packedOverlay);
        }));

        // Blended passes can be suppressed as a whole. With a shader pack in use the tube
        // glass is drawn before the glow passes, otherwise after them.
        boolean blended = !RenderPreview.suppressBlendedPasses;
        boolean glassFirst = blended && glassUnderLight();
        if (glassFirst) renderTubeGlass(poseStack, sink, packedLight, packedOverlay);
        if (blended) {
            // The signal test repeats the one in the panel key, so the lamp and its halo turn on
            // together.
            renderIndicatorGlow(poseStack, sink, blockEntity, receiver != null && !receiver.ring.isEmpty(), packedOverlay);
            renderMeterBacklight(poseStack, sink, packedOverlay);
            renderTubeGlow(poseStack, sink, receiver, baseYaw, packedOverlay);
        }
        if (blended && !glassFirst) renderTubeGlass(poseStack, sink, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /** Whether the tube glass is drawn ahead of the glow passes: true while a shader pack is in use. */
    private static boolean glassUnderLight() {
        return IrisCompat.isShaderPackInUse();
    }


    // ================================================================================
    // The panel: transport keys, signal lamp and volume knob.
    // ================================================================================

    private void renderPanel(PoseStack.Pose pose, VertexConsumer consumer, ReceiverBlockEntity blockEntity, boolean signal, int packedLight, int packedOverlay) {
        // Key indices 0 to 3 must stay in the same order as the latched array in
        // renderIndicatorGlow, or halos will sit over the wrong keys.
        renderButton(pose, consumer, 0, blockEntity.isPlaying(), packedLight, packedOverlay);
        // Any nonzero loop mode counts as latched.
        renderButton(pose, consumer, 1, blockEntity.getLoopMode() != 0, packedLight, packedOverlay);
        renderButton(pose, consumer, 2, blockEntity.isShuffle(), packedLight, packedOverlay);
        renderButton(pose, consumer, 3, blockEntity.isLocked(), packedLight, packedOverlay);
        renderSignalLamp(pose, consumer, signal, packedLight, packedOverlay);
        // The volume is divided by 200, so a shown volume of 100 gives 0.5 along the knob's sweep.
        renderVolumeKnob(pose, consumer, shownVolume(blockEntity) / 200f, packedLight, packedOverlay);
    }

    /**
     * loopMode is stored whole, so two different nonzero modes cache separate but identical
     * panels.
     */
    private record PanelKey(boolean playing, int loopMode, boolean shuffle, boolean locked, boolean signal, int volume, int light, int overlay) {
    }

    private static final StaticMesh PANEL_MESH = new StaticMesh(32);

    /** The volume knob: a ribbed side, a two-tone face and a lit pointer stripe. */
    private void renderVolumeKnob(PoseStack.Pose pose, VertexConsumer consumer, float volume, int light, int overlay) {
        // The knob centre and radius are computed once and reused by the ribs, both discs and the
        // stripe.
        float cx = faceX(KNOB_X_PX);
        float cy = faceY(KNOB_Y_PX);
        float r = pxLength(KNOB_RADIUS_PX);
        // Ribbed side wall in alternating shades.
        int ribs = 24;
        for (int i = 0; i < ribs; i++) {
            // 24 ribs divide the circle into 15 degree segments; each quad joins the back and
            // front depths along one chord.
            float a0 = (float) (Math.PI * 2 * i / ribs);
            float a1 = (float) (Math.PI * 2 * (i + 1) / ribs);
            float mid = (a0 + a1) / 2f;
            // Even ribs take the lighter shade and odd ribs the darker, which gives the ribbed
            // look.
            int rgb = (i & 1) == 0 ? 0x2E3034 : 0x202226;
            Mesh.emitQuad(pose, consumer,
                    cx + Mth.cos(a0) * r, cy + Mth.sin(a0) * r, KNOB_BACK_Z,
                    cx + Mth.cos(a0) * r, cy + Mth.sin(a0) * r, KNOB_FRONT_Z,
                    cx + Mth.cos(a1) * r, cy + Mth.sin(a1) * r, KNOB_FRONT_Z,
                    cx + Mth.cos(a1) * r, cy + Mth.sin(a1) * r, KNOB_BACK_Z,
                    rgb, 0xFF, Mth.cos(mid), Mth.sin(mid), 0f, light, overlay);
        }
        // The inner disc, at 0.72 of the radius, sits 0.002 nearer the viewer so it does not fight
        // the outer disc for depth.
        Mesh.emitOffsetDisc(pose, consumer, cx, cy, r, KNOB_FRONT_Z, 0x35383D, -1f, light, overlay);
        Mesh.emitOffsetDisc(pose, consumer, cx, cy, r * 0.72f, KNOB_FRONT_Z - 0.002f, 0x2A2C30, -1f, light, overlay);
        // The stripe points along the knob's sweep for the current volume.
        float[] sweep = KnobSweep.direction(volume);
        // The y component is negated because art y runs down the face.
        float dirX = sweep[0], dirY = -sweep[1];
        // The stripe runs from 25% to 92% of the radius, so it starts away from the centre and
        // stops short of the rim.
        float x0 = faceX(KNOB_X_PX + dirX * KNOB_RADIUS_PX * 0.25f);
        float y0 = faceY(KNOB_Y_PX + dirY * KNOB_RADIUS_PX * 0.25f);
        float x1 = faceX(KNOB_X_PX + dirX * KNOB_RADIUS_PX * 0.92f);
        float y1 = faceY(KNOB_Y_PX + dirY * KNOB_RADIUS_PX * 0.92f);
        float dx = x1 - x0, dy = y1 - y0;
        float len = Mth.sqrt(dx * dx + dy * dy);
        // This is the unit normal to the stripe times pxLength(1.4), so the stripe extends that
        // far on each side of its centre line.
        float px = -dy / len * pxLength(1.4f), py = dx / len * pxLength(1.4f);
        float z = KNOB_FRONT_Z - 0.004f;
        // The stripe is fullbright, so its green stays visible in the dark.
        int lit = 0x00F000F0;
        emitAt(pose, consumer, x0 + px, y0 + py, z, 0x6CFF7A, lit, overlay);
        emitAt(pose, consumer, x0 - px, y0 - py, z, 0x6CFF7A, lit, overlay);
        emitAt(pose, consumer, x1 - px, y1 - py, z, 0x6CFF7A, lit, overlay);
        emitAt(pose, consumer, x1 + px, y1 + py, z, 0x6CFF7A, lit, overlay);
    }

    /**
     * A needle is a tapered segment from the meter's pivot to the end of its arm, widened
     * perpendicular to itself on the face. Depth is a fixed offset in front of the meter,
     * so {@code level} only changes the sweep angle.
     */
    private void renderNeedle(PoseStack.Pose pose, VertexConsumer consumer, float meterXPx, float level, int packedLight, int packedOverlay) {
        // The pivot is centred on the meter and 5 art pixels above its bottom edge: for the left
        // meter, (52, 65).
        float pivotPxX = meterXPx + METER_W / 2f;
        float pivotPxY = METER_Y + METER_H - 5f;
        // For a level of 0.5 the angle is -140 + 0.5 * 100 = -90 degrees, so the tip of the left
        // needle lands at (52, 31), straight above the pivot.
        float angle = (float) Math.toRadians(SWEEP_REST_DEG + level * (SWEEP_FULL_DEG - SWEEP_REST_DEG));
        float tipPxX = pivotPxX + NEEDLE_RADIUS_PX * (float) Math.cos(angle);
        float tipPxY = pivotPxY + NEEDLE_RADIUS_PX * (float) Math.sin(angle);

        float x0 = faceX(pivotPxX), y0 = faceY(pivotPxY);
        float x1 = faceX(tipPxX), y1 = faceY(tipPxY);
        float dx = x1 - x0, dy = y1 - y0;
        float length = Mth.sqrt(dx * dx + dy * dy);
        // This guard prevents a division by zero when the normal is computed below.
        if (length < 1.0e-6f) return;
        // Unit normal across the sweep, scaled down to half width per side.
        float px = -dy / length, py = dx / length;
        // The needle tapers from 2.4 art pixels wide at the pivot to 1.0 at the tip; each value is
        // halved because it is applied on both sides.
        float basis = pxLength(NEEDLE_WIDTH_PIVOT_PX) / 2f;
        float tip = pxLength(NEEDLE_WIDTH_TIP_PX) / 2f;

        emit(pose, consumer, x0 + px * basis, y0 + py * basis, packedLight, packedOverlay);
        emit(pose, consumer, x0 - px * basis, y0 - py * basis, packedLight, packedOverlay);
        emit(pose, consumer, x1 - px * tip, y1 - py * tip, packedLight, packedOverlay);
        emit(pose, consumer, x1 + px * tip, y1 + py * tip, packedLight, packedOverlay);
    }

    /**
     * A latching key: a dark well, a raised head with an inset top face and a small LED.
     * A pressed key sits nearly flush with the face and its LED is lit.
     */
    private void renderButton(PoseStack.Pose pose, VertexConsumer consumer, int index, boolean pressed, int packedLight, int packedOverlay) {
        // For key 2 this gives leftPx 62, so the key spans 62 to 72 in art x.
        float leftPx = BUTTON_FIRST_X_PX + index * BUTTON_PITCH_PX;
        // Because faceX runs right to left, xa comes from the right edge in art space and xb from
        // the left edge.
        float xa = faceX(leftPx + BUTTON_W_PX), xb = faceX(leftPx);
        float ya = faceY(BUTTON_TOP_PX + BUTTON_H_PX), yb = faceY(BUTTON_TOP_PX);
        // A pressed key's rim and top are drawn darker than a raised one's.
        int rim = pressed ? 0x5E6368 : 0x8C9197;

        // The well: a dark surround 1.2px wider than the key on each side.
        float slot = pxLength(1.2f);
        // The head's front face sits 0.45 units out when raised and 0.12 when pressed, both in
        // block units passed through units().
        float front = FACE_Z - units(pressed ? KEY_IN_UNITS : KEY_OUT_UNITS);
        // The well sits 0.001 in front of FACE_Z, so it is not hidden by the face at the same
        // depth.
        Mesh.emitQuad(pose, consumer,
                xa - slot, ya - slot, FACE_Z - 0.001f,
                xa - slot, yb + slot, FACE_Z - 0.001f,
                xb + slot, yb + slot, FACE_Z - 0.001f,
                xb + slot, ya - slot, FACE_Z - 0.001f,
                0x151618, 0xFF, 0f, 0f, -1f, packedLight, packedOverlay);

        // The head: a box with an inset top face.
        Mesh.emitBox(pose, consumer, xa, ya, front, xb, yb, FACE_Z, rim, packedLight, packedOverlay);
        // The top face is inset 0.8 art pixels on every side and drawn 0.001 in front of the head,
        // so it reads as a separate plate.
        float bevel = pxLength(0.8f);
        Mesh.emitQuad(pose, consumer,
                xa + bevel, ya + bevel, front - 0.001f,
                xa + bevel, yb - bevel, front - 0.001f,
                xb - bevel, yb - bevel, front - 0.001f,
                xb - bevel, ya + bevel, front - 0.001f,
                pressed ? 0x9A9FA4 : 0xD6DADE, 0xFF, 0f, 0f, -1f, packedLight, packedOverlay);

        // The LED, fullbright while pressed.
        float ledX = (xa + xb) / 2f;
        // The LED sits 2.2 art pixels below the key's top edge and 3.2 by 1.6 art pixels in size.
        float ledY = yb - pxLength(2.2f);
        float ledHalfX = pxLength(1.6f);
        float ledHalfY = pxLength(0.8f);
        int led = pressed ? 0x6CFF7A : 0x24402A;
        Mesh.emitQuad(pose, consumer,
                ledX - ledHalfX, ledY - ledHalfY, front - 0.002f,
                ledX - ledHalfX, ledY + ledHalfY, front - 0.002f,
                ledX + ledHalfX, ledY + ledHalfY, front - 0.002f,
                ledX + ledHalfX, ledY - ledHalfY, front - 0.002f,
                led, 0xFF, 0f, 0f, -1f, pressed ? 0x00F000F0 : packedLight, packedOverlay);
    }


    private void renderIndicatorGlow(PoseStack poseStack, GeometrySink sink, ReceiverBlockEntity blockEntity, boolean signal, int packedOverlay) {
        // One green halo per latched key.
        boolean[] latched = {
                blockEntity.isPlaying(),
                blockEntity.getLoopMode() != 0,
                blockEntity.isShuffle(),
                blockEntity.isLocked(),
        };
        int light = 0x00F000F0; // fullbright, so the sprite's own radial falloff is unshaded
        // Only latched keys get a halo; the x and y mirror renderButton's LED centre, so the halo
        // sits over the LED.
        for (int index = 0; index < latched.length; index++) {
            if (!latched[index]) continue;
            float leftPx = BUTTON_FIRST_X_PX + index * BUTTON_PITCH_PX;
            float x = (faceX(leftPx + BUTTON_W_PX) + faceX(leftPx)) / 2f;
            float y = faceY(BUTTON_TOP_PX) - pxLength(2.2f);
            // The depth is taken from the pressed key's front, since only pressed keys glow, and
            // the halo sits 0.004 further out.
            float z = FACE_Z - units(KEY_IN_UNITS) - 0.004f;
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            sink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, glow) ->
                    quad(pose, glow, -pxLength(INDICATOR_GLOW_PX), pxLength(INDICATOR_GLOW_PX * 0.7f), 0x4C, 0xC8, 0x58, 0xFF, light, packedOverlay));
            poseStack.popPose();
        }

        // The volume stripe glows a faint green of its own.
        float[] sweep = KnobSweep.direction(shownVolume(blockEntity) / 200f);
        // The stripe halo is centred at 60% of the knob radius along the same sweep as
        // renderVolumeKnob, with y subtracted for the same reason.
        float stripeX = faceX(KNOB_X_PX + sweep[0] * KNOB_RADIUS_PX * 0.6f);
        float stripeY = faceY(KNOB_Y_PX - sweep[1] * KNOB_RADIUS_PX * 0.6f);
        poseStack.pushPose();
        poseStack.translate(stripeX, stripeY, KNOB_FRONT_Z - 0.008f);
        sink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, glow) ->
                quad(pose, glow, -pxLength(INDICATOR_GLOW_PX), pxLength(INDICATOR_GLOW_PX), 0x3A, 0xA0, 0x46, 0xFF, light, packedOverlay));
        poseStack.popPose();

        // Amber halo over the signal lamp while audio is arriving.
        if (signal) {
            // (99, 78) must match the lens centre in renderSignalLamp.
            float cx = faceX(99f), cy = faceY(78f);
            poseStack.pushPose();
            poseStack.translate(cx, cy, FACE_Z - units(0.25f) - 0.004f);
            sink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, glow) ->
                    quad(pose, glow, -pxLength(13f * 0.7f), pxLength(13f * 0.7f), 0xE0, 0x90, 0x30, 0xFF, light, packedOverlay));
            poseStack.popPose();
        }
    }

    /** A warm fullbright halo behind each meter face. */
    private void renderMeterBacklight(PoseStack poseStack, GeometrySink sink, int packedOverlay) {
        // Both meters get one halo centred on their face, at METER_BACKLIGHT_Z.
        int light = 0x00F000F0; // the lamp is inside the box, unshaded by it
        for (float meterX : new float[]{LEFT_METER_X, RIGHT_METER_X}) {
            float cx = faceX(meterX + METER_W / 2f);
            float cy = faceY(METER_Y + METER_H / 2f);
            poseStack.pushPose();
            poseStack.translate(cx, cy, METER_BACKLIGHT_Z);
            sink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, glow) ->
                    quad(pose, glow, -pxLength(44.64f), pxLength(34.72f), METER_LAMP_R, METER_LAMP_G, METER_LAMP_B, 255, light, packedOverlay));
            poseStack.popPose();
        }
    }

    /**
     * These constants are static and initialised when the class loads, so their place after the
     * methods does not matter.
     */
    private static final float METER_BACKLIGHT_Z = at(0.96f);
    private static final int METER_LAMP_R = 0x70, METER_LAMP_G = 0x50, METER_LAMP_B = 0x26;
    /**
     * Half-size of the key and stripe halos in art pixels; key halos use 0.7 of it vertically.
     */
    private static final float INDICATOR_GLOW_PX = 7f;

    /**
     * The signal lamp: a dark bezel, a short lens barrel and a lens with a highlight,
     * glowing amber while audio is arriving.
     */
    private void renderSignalLamp(PoseStack.Pose pose, VertexConsumer consumer, boolean signal, int packedLight, int packedOverlay) {
        float cx = faceX(99f), cy = faceY(78f); // lens centre at (99, 78)
        // The lens sits 0.25 units in front of the face, with the barrel shell bridging the gap
        // back to FACE_Z.
        float lensFront = FACE_Z - units(0.25f);
        // Bezel, barrel, lens and highlight.
        Mesh.emitOffsetDisc(pose, consumer, cx, cy, pxLength(5.2f), FACE_Z - 0.001f, 0x121314, -1f, packedLight, packedOverlay);
        Mesh.emitOffsetCylinderShell(pose, consumer, cx, cy, pxLength(3.6f), lensFront, FACE_Z, 0x2A2B2D, packedLight, packedOverlay);
        int lens = signal ? 0xFFB347 : 0x4A3A26;
        // While a signal arrives, the lens and its highlight are fullbright; otherwise they take
        // the block's light.
        int light = signal ? 0x00F000F0 : packedLight;
        Mesh.emitOffsetDisc(pose, consumer, cx, cy, pxLength(3.6f), lensFront, lens, -1f, light, packedOverlay);
        // The highlight is offset one art pixel up and to the right from the lens centre on screen
        // (faceX runs right to left), and sits 0.001 in front of the lens.
        Mesh.emitOffsetDisc(pose, consumer, cx - pxLength(1f), cy + pxLength(1f), pxLength(1f), lensFront - 0.001f, signal ? 0xFFE6B8 : 0x6B5A44, -1f, light, packedOverlay);
    }

    // ================================================================================
    // Tube glow.
    // ================================================================================

    private void renderTubeGlow(PoseStack poseStack, GeometrySink sink, ClientAudioReceiver receiver, float baseYaw, int packedOverlay) {
        // Without a receiver the tubes idle at 0.12 glow and no redness.
        float glow;
        float redness;
        if (receiver == null) {
            glow = 0.12f;
            redness = 0f;
        } else {
            glow = Mth.clamp(receiver.tubeGlow(), 0f, 1f);
            redness = Mth.clamp(receiver.tubeRedness(), 0f, 1f);
        }
        Float preview = RenderPreview.tubeGlow;
        if (preview != null) {
            // A preview value overrides the receiver, and redness is derived from it: glow 0.8
            // gives (0.8 - 0.6) / 0.4 = 0.5, and anything at or below 0.6 gives 0.
            glow = Mth.clamp(preview, 0f, 1f);
            redness = Mth.clamp((glow - 0.6f) / 0.4f, 0f, 1f);
        }
        // Zero glow emits nothing at all, not even the glass-independent pool and halo.
        if (glow <= 0f) return;

        // Warm orange at rest, shifting towards red as redness rises.
        int r = (int) Mth.lerp(redness, GLOW_WARM_R, GLOW_HOT_R);
        // At redness 0.5 this gives r 255, g 105 and b 46.
        int g = (int) Mth.lerp(redness, GLOW_WARM_G, GLOW_HOT_G);
        int b = (int) Mth.lerp(redness, GLOW_WARM_B, GLOW_HOT_B);
        int light = 0x00F000F0; // fullbright: the filament is the source
        if (RigStaging.fault("tube-glow-withheld")) return;

        // First: the filament backlight, tinted per frame.
        float core = glow * BACKLIGHT_GAIN;
        // The cached backlight is built white, and the tint is passed as 0..1 multipliers; at full
        // glow, r is 255 * 1.6, clamped to 255, and g is 148 * 1.6, truncated to 236.
        BACKLIGHT_MESH.renderBlended(new BacklightKey(packedOverlay),
                scale(r, core) / 255f, scale(g, core) / 255f, scale(b, core) / 255f,
                poseStack, sink, (scratch, backSink) ->
                backSink.emit(SoundstageRenderTypes.eyes(LED_TEXTURE), (pose, consumer) ->
                        AmplifierChassisRenderer.backlight(pose, consumer,
                                FILAMENT_BOTTOM, FILAMENT_TOP, FILAMENT_RADIUS, 0xFF, 0xFF, 0xFF, light, packedOverlay)));

        // Then a flat glow pool under each tube.
        float poolHalf = units(POOL_HALF);
        // One pool per tube, at POOL_HEIGHT under each tube centre.
        float pool = glow * POOL_GAIN;
        for (float centerX : TUBE_CENTERS_X) {
            poseStack.pushPose();
            poseStack.translate(at(centerX), at(POOL_HEIGHT), at(TUBE_CENTER_Z));
            // The 90 degree turn about X lays the quad flat, so the pool spreads horizontally.
            poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            int pr = scale(r, pool), pg = scale(g, pool), pb = scale(b, pool);
            // On the live path the tint is baked into the vertex colour; on the cached path it is
            // applied through renderBlended on a white quad, which is why glowKey needs only the
            // overlay.
            if (glowSubmittedLive()) sink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, poolBuffer) ->
                    quad(pose, poolBuffer, poolHalf, poolHalf, pr, pg, pb, 0xFF, light, packedOverlay));
            else POOL_MESH.renderBlended(glowKey(packedOverlay), pr / 255f, pg / 255f, pb / 255f, poseStack, sink,
                    (scratch, poolSink) -> poolSink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, poolBuffer) ->
                            quad(pose, poolBuffer, poolHalf, poolHalf, 0xFF, 0xFF, 0xFF, 0xFF, light, packedOverlay)));
            poseStack.popPose();
        }

        // Then a halo around each tube, billboarded towards the camera.
        float halo = glow * HALO_GAIN;
        // The camera rotation is read once and shared by all four halos.
        Quaternionf camera = Minecraft.getInstance().gameRenderer.getMainCamera().rotation();
        if (RenderPreview.suppressTubeHalo) return;
        for (float centerX : TUBE_CENTERS_X) {
            poseStack.pushPose();
            poseStack.translate(at(centerX), at(HALO_CENTER_Y), at(TUBE_CENTER_Z));
            // Undoing the block yaw before applying the camera rotation makes each halo face the
            // camera whatever way the block is turned.
            poseStack.mulPose(Axis.YP.rotationDegrees(-baseYaw));
            poseStack.mulPose(camera);
            int hr = scale(r, halo), hg = scale(g, halo), hb = scale(b, halo);
            if (glowSubmittedLive()) sink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, haloBuffer) ->
                    quad(pose, haloBuffer, units(HALO_HALF_WIDTH), units(HALO_HALF_HEIGHT), hr, hg, hb, 0xFF, light, packedOverlay));
            else HALO_MESH.renderBlended(glowKey(packedOverlay), hr / 255f, hg / 255f, hb / 255f, poseStack, sink,
                    (scratch, haloSink) -> haloSink.emit(SoundstageRenderTypes.eyes(HALO_TEXTURE), (pose, haloBuffer) ->
                            quad(pose, haloBuffer, units(HALO_HALF_WIDTH), units(HALO_HALF_HEIGHT), 0xFF, 0xFF, 0xFF, 0xFF, light, packedOverlay)));
            poseStack.popPose();
        }
    }

    private static int scale(int channel, float gain) {
        // The product is truncated toward zero and then clamped, so gains above 1 saturate at 255
        // and negative values become 0.
        return Mth.clamp((int) (channel * gain), 0, 255);
    }

    /** The tube glass, through its cached blended mesh. */
    private void renderTubeGlass(PoseStack poseStack, GeometrySink sink, int packedLight, int packedOverlay) {
        // The glass key allocates a new record each call, but records compare by value, so equal
        // light and overlay still find the cached mesh.
        GLASS_MESH.renderBlended(new GlassKey(packedLight, packedOverlay), poseStack, sink,
                (scratch, glassSink) -> glassSink.emit(SoundstageRenderTypes.glass(TUBE_TEXTURE), (pose, consumer) ->
                        AmplifierChassisRenderer.glass(pose, consumer, packedLight, packedOverlay)));
    }

    /**
     * The quad is centred on the current pose origin in its XY plane, with UVs spanning the whole
     * texture and v flipped so the top edge gets v 0.
     */
    private void quad(PoseStack.Pose pose, VertexConsumer consumer, float halfWidth, float halfHeight, int r, int g, int b, int alpha, int light, int overlay) {
        glowVertex(pose, consumer, -halfWidth, -halfHeight, 0f, 0f, 1f, r, g, b, alpha, light, overlay);
        glowVertex(pose, consumer, halfWidth, -halfHeight, 0f, 1f, 1f, r, g, b, alpha, light, overlay);
        glowVertex(pose, consumer, halfWidth, halfHeight, 0f, 1f, 0f, r, g, b, alpha, light, overlay);
        glowVertex(pose, consumer, -halfWidth, halfHeight, 0f, 0f, 0f, r, g, b, alpha, light, overlay);
    }

    private void glowVertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v, int r, int g, int b, int alpha, int light, int overlay) {
        // The normal points along -Z, the same as the other face geometry here.
        consumer.addVertex(pose.pose(), x, y, z).setColor(r, g, b, alpha).setUv(u, v).setOverlay(overlay).setLight(light);
        Mesh.applyNormal(consumer, pose, 0f, 0f, -1f);
    }


    // A vertex at an explicit depth, sampling the centre of the white sprite.
    private void emitAt(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, int rgb, int packedLight, int packedOverlay) {
        // The packed 0xRRGGBB colour is split into channels with full alpha.
        consumer.addVertex(pose.pose(), x, y, z).setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, 0xFF).setUv(0.5f, 0.5f).setOverlay(packedOverlay).setLight(packedLight);
        Mesh.applyNormal(consumer, pose, 0f, 0f, -1f);
    }

    private void emit(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, int packedLight, int packedOverlay) {
        // Needle vertices take their depth and colour from the NEEDLE constants, so callers pass
        // only x and y.
        consumer.addVertex(pose.pose(), x, y, NEEDLE_Z).setColor(NEEDLE_R, NEEDLE_G, NEEDLE_B, 0xFF).setUv(0.5f, 0.5f).setOverlay(packedOverlay).setLight(packedLight);
        Mesh.applyNormal(consumer, pose, 0f, 0f, -1f);
    }

    /** The volume shown on the knob; pinned to 50 while the volume-unread fault is active. */
    private static int shownVolume(ReceiverBlockEntity blockEntity) {
        // The same value feeds both the panel key and the halo stripe, so the knob and its glow
        // always agree.
        return RigStaging.fault("volume-unread") ? 50 : blockEntity.getVolume();
    }
}

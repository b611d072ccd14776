/*
 * Draws speaker block entities on the client, in the world and as items. Each draw turns the pose
 * around the block centre by the block's rotation, yaw offset and pitch. It then works out a
 * Playback (cone excursion, meter level, peak) from preview overrides or the block's live audio
 * stream, and draws either the party box or one of four fixed cabinet designs. Cabinet geometry
 * goes through the block entity's render cache: at rest the whole cabinet is cached under one key,
 * while a moving cone caches only the body and redraws the woofer fronts each time. Excursion
 * drops to zero past a camera distance, which is larger for subwoofers.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.callaza.soundstage.block.PartyBoxBlock;
import com.callaza.soundstage.block.PartyBoxBlockEntity;
import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.CenterSpeakerBlock;
import com.callaza.soundstage.block.speaker.SatelliteSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.block.speaker.SubwooferBlock;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.audio.ClientAudioReceiver;
import com.callaza.soundstage.client.audio.StreamingSoundInstance;
import com.callaza.soundstage.client.render.CabinetRenderer.Hole;
import com.callaza.soundstage.client.render.CabinetRenderer.Layout;
import com.callaza.soundstage.client.render.DriverRenderer.Driver;
import com.callaza.soundstage.client.render.DriverRenderer.Kind;
import com.callaza.soundstage.config.SoundstageAppearance;
import com.callaza.soundstage.registry.ModBlocks;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The render state only carries the block entity and partial tick, and submit does all the drawing
 * from the live block entity.
 */
public class SpeakerBlockEntityRenderer<T extends SpeakerBlockEntity> implements BlockEntityRenderer<T, BlockEntityState<T>> {
    /** Frames a level meter holds its last peak. */
    private static final int PEAK_HOLD_FRAMES = 12;

    /**
     * Record equality compares the drivers array by reference. Cache keys that hold a design
     * therefore match only when they hold the same static constant.
     */
    private record CabinetDesign(Layout layout, Driver[] drivers) {
        /**
         * Builds a fresh array on every call, with holes in the same order as the drivers.
         */
        Hole[] holes() {
            return Arrays.stream(drivers).map(Driver::hole).toArray(Hole[]::new);
        }
    }

    /**
     * Both factories pass their third value to the same Driver argument, so it is a width for
     * woofers and a radius for tweeters.
     */
    private static Driver woofer(float x, float y, float width) {
        return new Driver(Kind.WOOFER, x, y, width);
    }

    private static Driver tweeter(float x, float y, float radius) {
        return new Driver(Kind.TWEETER, x, y, radius);
    }

    private static final CabinetDesign SPEAKER_DESIGN = new CabinetDesign(
            new Layout(1, 0, 4, 15, 16, 14, 1.0f, 0.625f, 0.6f),
            new Driver[]{
                    tweeter(8.0f, 13.0f, 1.8f),
                    woofer(8.0f, 6.0f, 9.5f),
            });

    private static final CabinetDesign SATELLITE_DESIGN = new CabinetDesign(
            new Layout(4, 0, 4, 12, 12, 14, 1.0f, 0.5f, 0.6f),
            new Driver[]{
                    tweeter(8.0f, 9.0f, 1.35f),
                    woofer(8.0f, 4.2f, 5.2f),
            });

    /**
     * The two woofers sit symmetric about the tweeter at x = 8: 8 − 4.45 and 11.55 − 8 are both
     * 3.55.
     */
    private static final CabinetDesign CENTER_DESIGN = new CabinetDesign(
            new Layout(1, 0, 4, 15, 8, 14, 1.0f, 0.5f, 0.6f),
            new Driver[]{
                    woofer(4.45f, 4.0f, 4.5f),
                    tweeter(8.0f, 4.0f, 1.2f),
                    woofer(11.55f, 4.0f, 4.5f),
            });

    private static final CabinetDesign SUBWOOFER_DESIGN = new CabinetDesign(
            new Layout(0, 0, 1.2f, 16, 16, 16, 1.0f, 0.625f, 1.2f),
            new Driver[]{
                    woofer(8.0f, 8.0f, 13.5f),
            });

    /** Smallest gap between a woofer cone's furthest front reach and the grille face,
     *  across every cabinet design and the party box. */
    public static float minimumGrilleClearance() {
        // Starts at Float.MAX_VALUE so the first real clearance always wins the min. A design with
        // no woofers leaves the result unchanged.
        float worst = Float.MAX_VALUE;
        for (CabinetDesign design : new CabinetDesign[]{SPEAKER_DESIGN, SATELLITE_DESIGN,
                CENTER_DESIGN, SUBWOOFER_DESIGN}) {
            worst = Math.min(worst, clearance(design.layout(), design.drivers()));
        }
        // The party box uses its own slab layout and drivers but is checked by the same rule.
        return Math.min(worst, clearance(PartyBoxRenderer.SLAB, PartyBoxRenderer.DRIVERS));
    }

    private static float clearance(Layout layout, Driver[] drivers) {
        float worst = Float.MAX_VALUE;
        for (Driver driver : drivers) {
            if (driver.kind() == Kind.WOOFER) {
                // Subtracting the cone reach from the baffle gives the cone's furthest front
                // position. A negative difference from the grille front means the reach passes the
                // grille face.
                float front = layout.baffleZ() - WooferRenderer.coneReachUnits(driver.size());
                worst = Math.min(worst, front - layout.grilleFrontZ());
            }
        }
        return worst;
    }

    /**
     * The checks run in this order, so a block matching several types gets the first match. Any
     * other block returns null, and draw then renders nothing for it.
     */
    private static CabinetDesign designFor(BlockState blockState) {
        var block = blockState.getBlock();
        if (block instanceof SubwooferBlock) return SUBWOOFER_DESIGN;
        if (block instanceof SatelliteSpeakerBlock) return SATELLITE_DESIGN;
        if (block instanceof CenterSpeakerBlock) return CENTER_DESIGN;
        if (block instanceof SpeakerBlock) return SPEAKER_DESIGN;
        return null;
    }

    public SpeakerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public BlockEntityState<T> createRenderState() {
        return new BlockEntityState<>();
    }

    @Override
    public void extractRenderState(T blockEntity, BlockEntityState<T> state, float partialTicks, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The default extraction fills the base fields, such as the light coordinates that submit
        // reads.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPos, crumblingOverlay);
        // Keeps a reference to the live block entity, so submit reads its state when drawing
        // rather than when extracting.
        state.blockEntity = blockEntity;
        state.partialTick = partialTicks;
    }

    @Override
    public void submit(BlockEntityState<T> state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        // A state that was never extracted has no entity, so nothing is drawn.
        if (state.blockEntity == null) return;
        draw(state.blockEntity, poseStack, GeometrySinks.submit(poseStack, collector),
                state.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /** Draws the speaker for its item form. */
    void drawItem(T blockEntity, PoseStack poseStack, GeometrySink sink, int packedLight, int overlay) {
        // Uses the same path as the world render, but the caller supplies the sink, light and
        // overlay.
        draw(blockEntity, poseStack, sink, packedLight, overlay);
    }

    private void draw(T blockEntity, PoseStack poseStack, GeometrySink sink, int packedLight, int overlay) {
        BlockState blockState = blockEntity.getBlockState();
        // Returns before any pushPose, so the pose stack stays balanced for non-speaker blocks.
        if (!(blockState.getBlock() instanceof AbstractSpeakerBlock)) {
            return;
        }
        // Full brightness
        if (RenderPreview.wooferFullBright) packedLight = 15728880;

        poseStack.pushPose();
        // Rotates about the block centre by translating there, rotating and translating back.
        // ROTATION steps are 22.5°: rotation 4 with yaw offset 10 gives 80°. The pitch is applied
        // after the yaw, inside the turned frame.
        poseStack.translate(0.5, 0.5, 0.5);
        int rotation = blockState.getValue(AbstractSpeakerBlock.ROTATION);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation * 360.0f / 16.0f - blockEntity.getYawOffset()));
        poseStack.mulPose(Axis.XP.rotationDegrees(blockEntity.getPitch()));
        poseStack.translate(-0.5, -0.5, -0.5);

        // Distance limiting runs after the playback source is chosen, so preview-forced excursion
        // is also stilled when far away.
        Playback playback = restIfTooFarToRead(blockEntity, blockState, playbackFor(blockEntity));
        boolean grille = blockState.getValue(AbstractSpeakerBlock.GRILLE);
        // The party box path needs both the entity and the block to be party box types. Only this
        // path uses level and peak.
        if (blockEntity instanceof PartyBoxBlockEntity box && blockState.getBlock() instanceof PartyBoxBlock) {
            float level = previewLevel(playback.level());
            float peak = previewLevel(playback.peak());
            PartyBoxRenderer.render(box, grille, playback.excursion(), level, peak, poseStack, sink, packedLight, overlay);
        } else {
            // A null design skips drawing, and the popPose below still runs.
            CabinetDesign design = designFor(blockState);
            if (design != null) {
                renderCabinet(design, blockEntity, grille, playback.excursion(),
                        poseStack, sink, packedLight, overlay);
            }
        }

        // Matches the pushPose above on every path after the type check.
        poseStack.popPose();
    }

    /** Cache key for the cabinet body without the moving woofer cones. */
    private record CabinetStaticKey(CabinetDesign design, SpeakerFinish finish, boolean grille,
                                    int light, int overlay) {}

    /** Cache key for the whole cabinet at rest, woofer cones included. */
    private record CabinetIdleKey(CabinetDesign design, SpeakerFinish finish, boolean grille,
                                  int light, int overlay) {}

    private static void renderCabinet(CabinetDesign design, SpeakerBlockEntity speaker, boolean grille,
                                      float excursion, PoseStack poseStack, GeometrySink sink,
                                      int packedLight, int overlay) {
        poseStack.pushPose();
        // Moves the origin to the block centre, where the cabinet renderers draw.
        poseStack.translate(0.5, 0.5, 0.5);
        SpeakerFinish finish = speaker.getFinish();
        // A transparent finish shows the woofer interior.
        boolean clear = finish.isTransparent();
        // Only an exact zero uses the idle cache. SILENT and the distance cut-off both give
        // exactly 0, while any live sample takes the other branch.
        if (excursion == 0.0F) {
            // Idle and static keys are different record types, so entries with equal fields never
            // collide. Light and overlay are part of each key, so a change in light needs a
            // different entry.
            speaker.renderCache.render(new CabinetIdleKey(design, finish, grille, packedLight, overlay),
                    poseStack, sink, (scratch, idleSink) -> {
                renderCabinetStatic(design, finish, grille, scratch, idleSink, packedLight, overlay);
                // Draws the woofers at rest into the cache's scratch pose and sink, so they are
                // stored with the body.
                renderCabinetDrivers(design, 0.0F, clear, scratch, idleSink, packedLight, overlay);
            });
        } else {
            speaker.renderCache.render(new CabinetStaticKey(design, finish, grille, packedLight, overlay),
                    poseStack, sink, (scratch, staticSink) ->
                            renderCabinetStatic(design, finish, grille, scratch, staticSink, packedLight, overlay));
            // Woofer fronts use the live pose and sink, so the current excursion is drawn outside
            // the cache.
            renderCabinetDrivers(design, excursion, clear, poseStack, sink, packedLight, overlay);
        }
        // The clear casing is drawn outside the cache in both branches and takes no pose stack.
        CabinetRenderer.renderClearCasing(design.layout(), finish, sink, packedLight, overlay);
        poseStack.popPose();
    }

    private static void renderCabinetDrivers(CabinetDesign design, float excursion, boolean interior,
                                             PoseStack poseStack, GeometrySink sink,
                                             int packedLight, int overlay) {
        // Only woofers move, so tweeters are drawn only in the static part.
        float baffleZ = design.layout().baffleZ();
        for (Driver driver : design.drivers()) {
            if (driver.kind() == Kind.WOOFER) {
                WooferRenderer.renderFrontDynamic(excursion, driver.size(), driver.x(), driver.y(),
                        baffleZ, interior, poseStack, sink, packedLight, overlay);
            }
        }
    }

    private static void renderCabinetStatic(CabinetDesign design, SpeakerFinish finish, boolean grille, PoseStack poseStack,
                                            GeometrySink sink, int packedLight, int overlay) {
        CabinetRenderer.render(design.layout(), finish, grille, design.holes(),
                poseStack, sink, packedLight, overlay);
        float baffleZ = design.layout().baffleZ();
        // All tweeters go in a single CUTOUT emission using the white sprite.
        sink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, c) -> {
            for (Driver driver : design.drivers()) {
                if (driver.kind() == Kind.TWEETER) {
                    DriverRenderer.tweeter(driver, baffleZ, pose, c, packedLight, overlay);
                }
            }
        }));
        // The static woofer parts go with the cached body, and the finish's transparency chooses
        // whether the interior is shown.
        for (Driver driver : design.drivers()) {
            if (driver.kind() == Kind.WOOFER) {
                WooferRenderer.renderFrontStatic(driver.size(), driver.x(), driver.y(),
                        baffleZ, finish.isTransparent(), poseStack, sink, packedLight, overlay);
            }
        }
    }

    /** Zeroes cone excursion when the camera is beyond the animation range;
     *  subwoofers animate from further away. Level and peak are kept. */
    private static Playback restIfTooFarToRead(SpeakerBlockEntity blockEntity, BlockState blockState, Playback playback) {
        // An already still cone needs no camera lookup.
        if (playback.excursion() == 0.0F) return playback;
        // The subwoofer is matched by registered block identity here, not by the instanceof test
        // that designFor uses.
        boolean subwoofer = blockState.is(ModBlocks.SUBWOOFER_BLOCK.get());
        var camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // With no camera the animation is kept.
        if (camera == null) return playback;
        double range = subwoofer ? SUB_ANIMATION_RANGE_SQR : ANIMATION_RANGE_SQR;
        Vec3 eye = camera.position();
        // Compares the squared distance from the block centre with the squared range, which avoids
        // a square root. The limit is 64 for speakers and 256 for subwoofers.
        if (blockEntity.getBlockPos().distToCenterSqr(eye) <= range) {
            return playback;
        }
        return new Playback(0.0F, playback.level(), playback.peak());
    }

    /**
     * Ranges are in blocks: 8 for regular speakers and 16 for subwoofers.
     */
    private static final double ANIMATION_RANGE = 8.0;
    private static final double ANIMATION_RANGE_SQR = ANIMATION_RANGE * ANIMATION_RANGE;
    private static final double SUB_ANIMATION_RANGE = 16.0;
    private static final double SUB_ANIMATION_RANGE_SQR = SUB_ANIMATION_RANGE * SUB_ANIMATION_RANGE;

    /** Preview override for the party box meter readouts, clamped to [0, 1]. */
    private static float previewLevel(float measured) {
        // Only the forced value is clamped here, because the measured values arrive already
        // clamped from playbackFor.
        Float forced = RenderPreview.partyLevel;
        return forced == null ? measured : Mth.clamp(forced, 0.0f, 1.0f);
    }

    private record Playback(float excursion, float level, float peak) {
        /**
         * Shared all-zero instance returned on every silent path.
         */
        static final Playback SILENT = new Playback(0, 0, 0);
    }

    private Playback playbackFor(T blockEntity) {
        // Pinned-at-rest preview wins over everything.
        if (RenderPreview.wooferPinnedAtRest) return Playback.SILENT;
        // Forced excursion −0.4 gives level and peak 0.4, and 1.7 is clamped to 1.0 for all three.
        Float forced = RenderPreview.speakerExcursion;
        if (forced != null) {
            // Forced excursion in [-1, 1]; level and peak follow its magnitude.
            float excursion = Mth.clamp(forced, -1.0f, 1.0f);
            float amplitude = Math.abs(excursion);
            return new Playback(excursion, amplitude, amplitude);
        }
        // Each missing link (no receiver position, receiver or stream for this block) gives
        // silence instead of an error.
        if (blockEntity.getReceiverPos() == null) return Playback.SILENT;
        ClientAudioReceiver receiver = AudioDecoder.getReceiver(blockEntity.getReceiverPos());
        if (receiver == null) return Playback.SILENT;
        StreamingSoundInstance stream = receiver.streams.get(blockEntity.getBlockPos());
        if (stream == null) return Playback.SILENT;
        // All three samples are read at the same audible position, so cone and meters stay in
        // step.
        double audible = receiver.audibleSequenceThisFrame();
        // The gain scales only the excursion before clamping. A sample of 0.3 with gain 4 gives
        // 1.2, which is clamped to 1.0, while level and peak are not scaled.
        float gain = SoundstageAppearance.driverExcursionGain();
        return new Playback(
                Mth.clamp(stream.sampleExcursion(audible) * gain, -1.0f, 1.0f),
                Mth.clamp(stream.sampleLevel(audible), 0.0f, 1.0f),
                Mth.clamp(stream.peakLevel(audible, PEAK_HOLD_FRAMES), 0.0f, 1.0f));
    }

}

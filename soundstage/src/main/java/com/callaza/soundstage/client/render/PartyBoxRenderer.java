/*
 * Draws a party box centred in its block: a cabinet with one woofer, tweeter and woofer row, clear
 * casing, moving woofer cones and an eight-segment level meter on the top face. The cabinet and
 * the fixed driver fronts go through the block entity's render cache under a key of finish,
 * grille, light and overlay. The casing, cone motion and meter are emitted on every call from the
 * caller's excursion, level and peak. All of it is drawn inside one pushed pose translated to the
 * block centre.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.callaza.soundstage.block.PartyBoxBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.client.render.CabinetRenderer.Hole;
import com.callaza.soundstage.client.render.CabinetRenderer.Layout;
import com.callaza.soundstage.client.render.DriverRenderer.Driver;
import com.callaza.soundstage.client.render.DriverRenderer.Kind;

import java.util.Arrays;

/** The party box's cabinet, drivers and meter. */
public final class PartyBoxRenderer {
    private PartyBoxRenderer() {}

    public static final Layout SLAB = new Layout(1, 0, 3, 15, 10, 13, 1.0f, 0.625f, 0.6f);
    public static final Driver[] DRIVERS = {
            new Driver(Kind.WOOFER, 4.5f, 4.5f, 5.0f), new Driver(Kind.TWEETER, 8.0f, 7.0f, 1.0f),
            new Driver(Kind.WOOFER, 11.5f, 4.5f, 5.0f),
    };
    /**
     * Built once from DRIVERS in the same order, so the cabinet gets one hole per driver.
     */
    private static final Hole[] HOLES = Arrays.stream(DRIVERS).map(Driver::hole).toArray(Hole[]::new);
    private static final int SEGMENTS = 8, LIT = 0x3CE65A, PEAK = 0xFF4A3A, UNLIT = 0x1A2A1C;

    /**
     * Record equality makes any change in finish, grille, light or overlay a different key, and
     * the cached builder captures exactly these values.
     */
    private record SlabKey(SpeakerFinish finish, boolean grille, int light, int overlay) {}

    public static void render(PartyBoxBlockEntity box, boolean grille, float excursion, float level, float peak,
            PoseStack poseStack, GeometrySink sink, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        SpeakerFinish finish = box.getFinish();
        float baffleZ = SLAB.baffleZ();
        // Only geometry that depends on nothing but the key's fields is built here; excursion,
        // level and peak stay outside the cache.
        box.renderCache.render(new SlabKey(finish, grille, light, overlay), poseStack, sink, (scratch, body) -> {
            CabinetRenderer.render(SLAB, finish, grille, HOLES, scratch, body, light, overlay);
            for (Driver driver : DRIVERS) {
                if (driver.kind() == Kind.TWEETER) {
                    body.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, c) ->
                            DriverRenderer.tweeter(driver, baffleZ, pose, c, light, overlay)));
                } else {
                    WooferRenderer.renderFrontStatic(driver.size(), driver.x(), driver.y(), baffleZ,
                            finish.isTransparent(), scratch, body, light, overlay);
                }
            }
        });
        CabinetRenderer.renderClearCasing(SLAB, finish, sink, light, overlay);
        for (Driver driver : DRIVERS) {
            // Tweeters have no moving parts, so only woofers get per-frame cone geometry.
            if (driver.kind() == Kind.WOOFER) WooferRenderer.renderFrontDynamic(excursion, driver.size(), driver.x(), driver.y(), baffleZ,
                    finish.isTransparent(), poseStack, sink, light, overlay);
        }
        // Level 0.4 gives round(3.2) = 3 lit segments (0 to 2), and peak 0.4 gives ceil(3.2) - 1 =
        // 3 as the held segment. A peak of 1 or more clamps to segment 7, and a peak of 0 or less
        // gives -1, so no segment is held.
        int lit = Math.round(level * SEGMENTS), held = peak > 0 ? Math.min(SEGMENTS, (int) Math.ceil(peak * SEGMENTS)) - 1 : -1;
        sink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, c) -> {
            for (int i = 0; i < SEGMENTS; i++) {
                // The held peak segment takes precedence over the lit colour.
                int rgb = i == held ? PEAK : i < lit ? LIT : UNLIT;
                // Segment i starts at cabinet unit 4 + i and sits 0.002 above the top face so it
                // is not drawn flush with it.
                float x0 = CabinetRenderer.at(4 + i), y = CabinetRenderer.at(SLAB.y1()) + 0.002f;
                // Lit and peak segments use maximum packed light so they glow; unlit ones take the
                // world light.
                Mesh.box(pose, c, x0, y, CabinetRenderer.at(SLAB.z0() + 1), x0 + 0.05f, y, CabinetRenderer.at(SLAB.z0() + 2), rgb,
                        rgb == UNLIT ? light : 0x00F000F0, overlay, Mesh.UP);
            }
        }));
        poseStack.popPose();
    }
}

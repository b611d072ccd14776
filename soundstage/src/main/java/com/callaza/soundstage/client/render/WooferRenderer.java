/*
 * Draws woofer fronts in two parts. The first is a fixed frame ring, plus the back cylinders and
 * disc when the cabinet is transparent; the caller emits it into its own cached geometry. The
 * second is the moving surround, cone and dust cap, handed to the shared CONES mesh through
 * renderDisplaced. renderDisplaced gets two builders for the same rings: one writes per-vertex
 * motion weights into the overlay (NaN travel), and one bakes the current travel into positions
 * under an undisplaced render type. Each ring's weight, from 0 at the rim to 255 on the cone, sets
 * how much of the travel it follows.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;

/** Woofers: a static frame and moving parts. */
public final class WooferRenderer {
    private WooferRenderer() {}

    private static final StaticMesh CONES = new StaticMesh(16);
    private static final RenderType SPIDER = SoundstageRenderTypes.spider(TextureAtlas.LOCATION_BLOCKS);
    /** Peak cone travel and the surround's roll, of the woofer's width. */
    private static final float TRAVEL = 0.05f, ROLL = 0.3f, UNIT = 1f / 16f;

    /**
     * travel is left out because renderDisplaced receives it separately; the key holds only what
     * shapes the rest geometry.
     */
    private record ConeKey(float size, float x, float y, float baffleZ, boolean interior, int light, int overlay) {}

    /**
     * Reach in sixteenths, the surround's roll plus full travel; size 5 gives 0.3 + 0.25 = 0.55.
     */
    public static float coneReachUnits(float size) { return ROLL + TRAVEL * size; }

    public static void renderFrontStatic(float size, float x, float y, float baffleZ, boolean transparent,
            PoseStack poseStack, GeometrySink sink, int light, int overlay) {
        // size / 32 is half of size sixteenths, a radius; size 5 gives r = 0.15625.
        float cx = CabinetRenderer.at(x), cy = CabinetRenderer.at(y), r = size / 32f, z = CabinetRenderer.at(baffleZ);
        sink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, c) -> {
            // A flat ring from r to 0.86r, set just behind the baffle, where the moving surround's
            // outer edge starts.
            Mesh.frustum(pose, c, cx, cy, r, z - 0.1f * UNIT, r * 0.86f, z - 0.1f * UNIT, 0x2B2B2B, light, overlay, overlay);
            // The magnet and back parts are drawn only when the cabinet shows its inside.
            if (transparent) {
                Mesh.emitOffsetCylinderShell(pose, c, cx, cy, r * 0.8f, z, z + r * 0.6f, 0x5A5A5E, light, overlay);
                Mesh.emitOffsetCylinderShell(pose, c, cx, cy, r * 0.4f, z + r * 0.6f, z + r * 0.9f, 0x303030, light, overlay);
                Mesh.emitOffsetDisc(pose, c, cx, cy, r * 0.4f, z + r * 0.9f, 0x303030, 1f, light, overlay);
            }
        }));
    }

    /** The moving parts at {@code excursion} (-1..1) of the peak travel. */
    public static void renderFrontDynamic(float excursion, float size, float x, float y, float baffleZ, boolean interior,
            PoseStack poseStack, GeometrySink sink, int light, int overlay) {
        // Positive excursion moves the cone towards negative z; excursion 1 with size 5 gives
        // -0.25 sixteenths, or -0.015625 blocks.
        float travel = -excursion * TRAVEL * size * UNIT;
        CONES.renderDisplaced(new ConeKey(size, x, y, baffleZ, interior, light, overlay), travel, poseStack, sink,
                (scratch, rest) -> rest.emit(SPIDER, AtlasSprites.white((pose, c) ->
                        moving(pose, c, size, x, y, baffleZ, interior, light, overlay, Float.NaN))),
                (scratch, live) -> live.emit(SoundstageRenderTypes.undisplaced(SPIDER), AtlasSprites.white((pose, c) ->
                        moving(pose, c, size, x, y, baffleZ, interior, light, overlay, travel))));
    }

    /** A NaN {@code travel} writes weights instead of moving. */
    private static void moving(PoseStack.Pose pose, VertexConsumer c, float size, float x, float y, float baffleZ,
            boolean interior, int light, int overlay, float travel) {
        float cx = CabinetRenderer.at(x), cy = CabinetRenderer.at(y), r = size / 32f, z = CabinetRenderer.at(baffleZ);
        Part part = new Part(pose, c, cx, cy, light, overlay, travel);
        // Rings run from the rim inward; weight 0 keeps the rim fixed to the frame, and 128 makes
        // the surround's roll follow about half the travel.
        part.ring(r * 0.86f, z - 0.1f * UNIT, 0, r * 0.79f, z - ROLL * UNIT, 128, 0x1E1E1E);
        part.ring(r * 0.79f, z - ROLL * UNIT, 128, r * 0.72f, z - 0.15f * UNIT, 255, 0x1E1E1E);
        // The cone and dust cap carry weight 255 and follow the full travel.
        part.ring(r * 0.72f, z - 0.15f * UNIT, 255, r * 0.25f, z + r * 0.35f, 255, 0x262626);
        part.ring(r * 0.25f, z + r * 0.35f, 255, 0, z + r * 0.2f, 255, 0x303030);
        // The interior ring goes from weight 0 to 255 between its two radii.
        if (interior) part.ring(r * 0.45f, z + r * 0.5f, 0, r * 0.2f, z + r * 0.5f, 255, 0xB39B6B);
    }

    private record Part(PoseStack.Pose pose, VertexConsumer c, float cx, float cy, int light, int overlay, float travel) {
        void ring(float r0, float z0, int w0, float r1, float z1, int w1, int rgb) {
            if (Float.isNaN(travel)) {
                // The upper 16 bits of the overlay are kept and the ring's weight goes into the
                // lower 16 bits.
                int v = overlay & 0xFFFF0000;
                Mesh.frustum(pose, c, cx, cy, r0, z0, r1, z1, rgb, light, v | w0, v | w1);
            } else {
                // Weight 128 moves a vertex by 128/255, about 0.502 of the travel; weight 0 leaves
                // it in place.
                Mesh.frustum(pose, c, cx, cy, r0, z0 + w0 / 255f * travel, r1, z1 + w1 / 255f * travel,
                        rgb, light, overlay, overlay);
            }
        }
    }
}

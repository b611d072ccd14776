/*
 * Builds speaker cabinets from a Layout given in sixteenths and converts it with at() into
 * coordinates about the block centre. The front is at z0, and front faces look toward smaller z.
 * The casing is an open-fronted box whose walls frame a recessed baffle. The baffle is tiled
 * around round driver holes, and an optional grille box stands in front. Opaque casings are drawn
 * by render() and transparent ones only by renderClearCasing(), so callers handling both kinds
 * call both.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.callaza.soundstage.block.speaker.SpeakerFinish;

import java.util.List;
import java.util.TreeSet;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;

/** Speaker cabinets in their finish, and the receiver's wooden cheeks. */
public final class CabinetRenderer {
    private CabinetRenderer() {}

    private static final int BAFFLE_RGB = 0x1C1C1E, PLAIN = 0xFFFFFF;

    /** A cabinet's box, wall, baffle recess and grille standoff. */
    public record Layout(float x0, float y0, float z0, float x1, float y1, float z1, float wall, float recess, float standoff) {
        /**
         * The recess goes back into the box, toward larger z; the standoff below goes forward of
         * z0, toward smaller z.
         */
        public float baffleZ() { return z0 + recess; }

        public float grilleFrontZ() { return z0 - standoff; }
    }

    public record Hole(float x, float y, float radius) {}

    /** A position in sixteenths as a coordinate about the block's centre. */
    public static float at(float blockUnits) { return blockUnits / 16f - 0.5f; }

    public static void render(Layout layout, SpeakerFinish finish, boolean grille, Hole[] holes,
            PoseStack poseStack, GeometrySink sink, int light, int overlay) {
        if (!finish.isTransparent()) sink.emit(casingType(finish), (pose, c) -> casing(layout, pose, c, light, overlay));
        // The baffle is wrapped with the white sprite so its flat BAFFLE_RGB colour shows under
        // the block atlas.
        sink.emit(AtlasSprites.CUTOUT, AtlasSprites.white((pose, c) -> baffle(layout, holes, pose, c, light, overlay)));
        // The grille is a box from its front back to z0 with no back face, in the grille block's
        // texture; PLAIN white leaves that texture untinted.
        if (grille) {
            sink.emit(SoundstageRenderTypes.cutoutNoCull(texture(finish.grilleBlock())), (pose, c) -> Mesh.box(pose, c, at(layout.x0()),
                    at(layout.y0()), at(layout.grilleFrontZ()), at(layout.x1()), at(layout.y1()), at(layout.z0()), PLAIN, light, overlay, Mesh.ALL & ~Mesh.BACK));
        }
    }

    public static void renderClearCasing(Layout layout, SpeakerFinish finish, GeometrySink sink, int light, int overlay) {
        if (finish.isTransparent()) sink.emit(casingType(finish), (pose, c) -> casing(layout, pose, c, light, overlay));
    }

    public static void renderWoodBox(SpeakerFinish finish, float x0, float y0, float z0, float x1, float y1, float z1,
            GeometrySink sink, int light, int overlay) {
        sink.emit(casingType(finish), (pose, c) -> Mesh.box(pose, c, at(x0), at(y0), at(z0), at(x1), at(y1), at(z1), PLAIN, light, overlay, Mesh.ALL));
    }

    private static RenderType casingType(SpeakerFinish finish) {
        Identifier texture = texture(finish.casingBlock());
        // Transparent finishes get the glass type and others the solid entity type, both on the
        // casing block's texture.
        return finish.isTransparent() ? SoundstageRenderTypes.glass(texture) : SoundstageRenderTypes.entitySolid(texture);
    }

    static Identifier texture(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        // For example the id minecraft:oak_planks gives minecraft:textures/block/oak_planks.png.
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + id.getPath() + ".png");
    }

    private static void casing(Layout l, PoseStack.Pose pose, VertexConsumer c, int light, int overlay) {
        // w is a thickness, so it is only scaled, not shifted by at().
        float x0 = at(l.x0()), y0 = at(l.y0()), z0 = at(l.z0()), x1 = at(l.x1()), y1 = at(l.y1()), w = l.wall() / 16f, b = at(l.baffleZ());
        // The shell has every face but the front, which leaves the opening. Each of the four
        // strips below runs from z0 back to the baffle and shows its front and its inward face.
        // Top and bottom span only between the side walls, so the strips do not overlap.
        Mesh.box(pose, c, x0, y0, z0, x1, y1, at(l.z1()), PLAIN, light, overlay, Mesh.ALL & ~Mesh.FRONT);
        Mesh.box(pose, c, x0, y0, z0, x0 + w, y1, b, PLAIN, light, overlay, Mesh.FRONT | Mesh.EAST);
        Mesh.box(pose, c, x1 - w, y0, z0, x1, y1, b, PLAIN, light, overlay, Mesh.FRONT | Mesh.WEST);
        Mesh.box(pose, c, x0 + w, y0, z0, x1 - w, y0 + w, b, PLAIN, light, overlay, Mesh.FRONT | Mesh.UP);
        Mesh.box(pose, c, x0 + w, y1 - w, z0, x1 - w, y1, b, PLAIN, light, overlay, Mesh.FRONT | Mesh.DOWN);
    }

    private static void baffle(Layout l, Hole[] holes, PoseStack.Pose pose, VertexConsumer c, int light, int overlay) {
        float z = at(l.baffleZ()), minX = l.x0() + l.wall(), maxX = l.x1() - l.wall(), minY = l.y0() + l.wall(), maxY = l.y1() - l.wall();
        // Sorted cut lines without duplicates: the inner edges plus each hole's bounding square,
        // clamped to the inner area. Every square edge is a cut line, so each grid cell lies
        // wholly inside or wholly outside each square. With walls of 1 on a 0 to 16 box and one
        // hole at x 8 with radius 3, xs is {1, 5, 11, 15}.
        TreeSet<Float> xs = new TreeSet<>(List.of(minX, maxX)), ys = new TreeSet<>(List.of(minY, maxY));
        for (Hole h : holes) {
            for (int side = -1; side <= 1; side += 2) {
                xs.add(Mth.clamp(h.x() + side * h.radius(), minX, maxX));
                ys.add(Mth.clamp(h.y() + side * h.radius(), minY, maxY));
            }
        }
        Float[] gx = xs.toArray(new Float[0]), gy = ys.toArray(new Float[0]);
        for (int i = 0; i + 1 < gx.length; i++) {
            for (int j = 0; j + 1 < gy.length; j++) {
                float mx = (gx[i] + gx[i + 1]) / 2, my = (gy[j] + gy[j + 1]) / 2;
                boolean cut = false;
                // A cell is skipped when its centre falls in any hole's square; the part of that
                // square outside the circle is filled below.
                for (Hole h : holes) cut |= Math.abs(mx - h.x()) < h.radius() && Math.abs(my - h.y()) < h.radius();
                if (!cut) Mesh.box(pose, c, at(gx[i]), at(gy[j]), z, at(gx[i + 1]), at(gy[j + 1]), z, BAFFLE_RGB, light, overlay, Mesh.FRONT);
            }
        }
        for (Hole h : holes) {
            float cx = at(h.x()), cy = at(h.y()), r = h.radius() / 16f;
            for (int i = 0; i < 16; i++) {
                double a0 = Math.PI * i / 8, a1 = Math.PI * (i + 1) / 8;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // q is the distance from the centre to the square's edge at that angle: r at 0
                // degrees, about 1.414 r at 45. Each quad spans from there inward to the circle,
                // so together with the cells this leaves a 16-sided hole.
                float q0 = r / Math.max(Math.abs(c0), Math.abs(s0)), q1 = r / Math.max(Math.abs(c1), Math.abs(s1));
                Mesh.emitQuad(pose, c, cx + c0 * q0, cy + s0 * q0, z, cx + c0 * r, cy + s0 * r, z,
                        cx + c1 * r, cy + s1 * r, z, cx + c1 * q1, cy + s1 * q1, z, BAFFLE_RGB, 255, 0, 0, -1, light, overlay);
            }
        }
    }
}

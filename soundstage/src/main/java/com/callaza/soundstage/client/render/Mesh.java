/*
 * Writes flat-coloured quads in block-centred coordinates: boxes with selectable faces, and discs,
 * tubes and cones swept around the Z axis in 16 segments. Every shape ends in vertex(), which sets
 * colour, light, overlay and a pose-transformed normal. vertex() also derives UVs from position by
 * projecting onto the plane the normal faces most, so a texture spans each face without UVs being
 * passed in.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

/** Flat-coloured primitives in the entity vertex layout. */
public final class Mesh {
    private Mesh() {}

    /** Box faces, for {@link #box}'s mask. */
    static final int WEST = 1, EAST = 2, DOWN = 4, UP = 8, FRONT = 16, BACK = 32, ALL = 63;
    /**
     * Sixteen segments per full turn, 22.5 degrees each.
     */
    private static final int SEGMENTS = 16;

    public static void emitQuad(PoseStack.Pose pose, VertexConsumer consumer, float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3,
            int rgb, int alpha, float nx, float ny, float nz, int light, int overlay) {
        vertex(pose, consumer, x0, y0, z0, rgb, alpha, nx, ny, nz, light, overlay);
        vertex(pose, consumer, x1, y1, z1, rgb, alpha, nx, ny, nz, light, overlay);
        vertex(pose, consumer, x2, y2, z2, rgb, alpha, nx, ny, nz, light, overlay);
        vertex(pose, consumer, x3, y3, z3, rgb, alpha, nx, ny, nz, light, overlay);
    }

    public static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, float minX, float minY, float minZ,
            float maxX, float maxY, float maxZ, int rgb, int light, int overlay) {
        box(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, rgb, light, overlay, ALL);
    }

    static void box(PoseStack.Pose pose, VertexConsumer c, float x0, float y0, float z0,
            float x1, float y1, float z1, int rgb, int light, int overlay, int faces) {
        // The front is the z0 face with its normal toward -z and the back the z1 face toward +z,
        // so callers put the front at the smaller z.
        if ((faces & FRONT) != 0) emitQuad(pose, c, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, rgb, 255, 0, 0, -1, light, overlay);
        if ((faces & BACK) != 0) emitQuad(pose, c, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, rgb, 255, 0, 0, 1, light, overlay);
        if ((faces & WEST) != 0) emitQuad(pose, c, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, rgb, 255, -1, 0, 0, light, overlay);
        if ((faces & EAST) != 0) emitQuad(pose, c, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, rgb, 255, 1, 0, 0, light, overlay);
        if ((faces & DOWN) != 0) emitQuad(pose, c, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, rgb, 255, 0, -1, 0, light, overlay);
        if ((faces & UP) != 0) emitQuad(pose, c, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, rgb, 255, 0, 1, 0, light, overlay);
    }

    public static void emitOffsetDisc(PoseStack.Pose pose, VertexConsumer consumer, float cx, float cy, float radius,
            float z, int rgb, float nz, int light, int overlay) {
        // A flat ring with one radius at zero: a negative nz sweeps inward, giving the normal (0,
        // 0, -radius), and a positive nz sweeps outward for +z.
        frustum(pose, consumer, cx, cy, nz < 0 ? radius : 0, z, nz < 0 ? 0 : radius, z, rgb, light, overlay, overlay);
    }

    public static void emitOffsetCylinderShell(PoseStack.Pose pose, VertexConsumer consumer, float cx, float cy,
            float radius, float zFront, float zBack, int rgb, int light, int overlay) {
        // zBack is passed as the first ring, so the normal is radial times zBack - zFront and
        // points outward when zBack is larger.
        frustum(pose, consumer, cx, cy, radius, zBack, radius, zFront, rgb, light, overlay, overlay);
    }

    /** The ring, cone or tube swept about Z from (r0, z0) to (r1, z1). */
    static void frustum(PoseStack.Pose pose, VertexConsumer c, float cx, float cy, float r0, float z0,
            float r1, float z1, int rgb, int light, int overlay0, int overlay1) {
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = (float) Math.PI * 2 * i / SEGMENTS, a1 = (float) Math.PI * 2 * (i + 1) / SEGMENTS;
            float cos0 = Mth.cos(a0), sin0 = Mth.sin(a0), cos1 = Mth.cos(a1), sin1 = Mth.sin(a1);
            // The normal is perpendicular to the slant from (r0, z0) to (r1, z1) at the segment's
            // middle angle, and its length is not set to one. A tube with r0 = r1 gets a purely
            // radial normal, and a flat ring with z0 = z1 a purely axial one.
            float mx = Mth.cos((a0 + a1) / 2) * (z0 - z1), my = Mth.sin((a0 + a1) / 2) * (z0 - z1), nz = r1 - r0;
            vertex(pose, c, cx + cos0 * r0, cy + sin0 * r0, z0, rgb, 255, mx, my, nz, light, overlay0);
            vertex(pose, c, cx + cos0 * r1, cy + sin0 * r1, z1, rgb, 255, mx, my, nz, light, overlay1);
            vertex(pose, c, cx + cos1 * r1, cy + sin1 * r1, z1, rgb, 255, mx, my, nz, light, overlay1);
            vertex(pose, c, cx + cos1 * r0, cy + sin1 * r0, z0, rgb, 255, mx, my, nz, light, overlay0);
        }
    }

    public static void applyNormal(VertexConsumer consumer, PoseStack.Pose pose, float nx, float ny, float nz) {
        consumer.setNormal(pose, nx, ny, nz);
    }

    public static void addTintedVertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z,
            float u, float v, int rgb, int alpha, float nx, float ny, float nz,
            int light, int overlay) {
        // Unlike vertex(), takes the UV as given and passes the normal without the pose's normal
        // matrix.
        out.addVertex(pose.pose(), x, y, z).setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, alpha)
                .setUv(u, v).setOverlay(overlay).setLight(light).setNormal(nx, ny, nz);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer c, float x, float y, float z, int rgb, int alpha,
            float nx, float ny, float nz, int light, int overlay) {
        float ax = Math.abs(nx), ay = Math.abs(ny), az = Math.abs(nz);
        // Faces toward Z use (x, -y), toward X (z, -y) and toward Y (x, z), all shifted by 0.5 so
        // the block's -0.5 to 0.5 span maps to 0 to 1. On a front face, the corner at x -0.5, y
        // 0.5 gets UV (0, 0), the texture's top left.
        c.addVertex(pose.pose(), x, y, z).setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, alpha)
                .setUv((az >= ax && az >= ay || ax < ay ? x : z) + 0.5f, (ay > ax && ay > az ? z : -y) + 0.5f)
                .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}

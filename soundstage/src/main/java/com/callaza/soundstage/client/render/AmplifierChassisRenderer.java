/*
 * Draws a receiver amplifier in block-centred space in three separate passes: an opaque chassis
 * with two meter faces and four tube sockets, then glowing filaments, then glass envelopes. Each
 * pass walks the same four tube positions and uses upright() to stand Mesh's Z-axis cylinders on
 * the deck, so filaments and glass line up with their sockets.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** The receiver's amplifier: chassis, meter faces and tube sockets. */
public final class AmplifierChassisRenderer {
    private AmplifierChassisRenderer() {}

    /**
     * Tube centres in sixteenths, in a line along x at depth TUBE_Z; DECK_Y is the chassis top.
     */
    private static final float[] TUBE_X = {4f, 7f, 10f, 13f};
    private static final float TUBE_Z = 8f, DECK_Y = 6f, GLASS_RADIUS = 1.3f / 16f, GLASS_TOP = 12f;

    static void render(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        Mesh.emitBox(pose, consumer, at(1), at(0), at(1), at(15), at(DECK_Y), at(15), 0x3A3C40, light, overlay);
        for (float left : new float[] {1f, 6f}) {
            // With left = 1 a face spans x 9.5 to 14, and with left = 6 it spans 4.5 to 9, both
            // from y 1.625 to 5.125. The dark bezel is f larger on each side and sits a little
            // behind the face, so only a thin border of it shows.
            float x0 = at(10.5f - left), x1 = at(15 - left), y0 = at(DECK_Y - 4.375f), y1 = at(DECK_Y - 0.875f), f = 0.2f / 16f;
            Mesh.box(pose, consumer, x0 - f, y0 - f, at(0.995f), x1 + f, y1 + f, at(0.995f), 0x202020, light, overlay, Mesh.FRONT);
            Mesh.box(pose, consumer, x0, y0, at(0.99f), x1, y1, at(0.99f), 0xEADFC0, light, overlay, Mesh.FRONT);
        }
        for (float x : TUBE_X) {
            PoseStack.Pose up = upright(pose, x);
            Mesh.emitOffsetCylinderShell(up, consumer, 0, 0, 1.5f / 16f, at(DECK_Y), at(DECK_Y + 0.6f), 0x1B1B1B, light, overlay);
            Mesh.emitOffsetDisc(up, consumer, 0, 0, 1.5f / 16f, at(DECK_Y + 0.6f), 0x1B1B1B, 1f, light, overlay);
        }
    }

    static void backlight(PoseStack.Pose pose, VertexConsumer consumer, float filamentBottom, float filamentTop,
            float filamentRadius, int r, int g, int b, int light, int overlay) {
        // Packs the channels as 0xRRGGBB, so each must lie from 0 to 255.
        int rgb = r << 16 | g << 8 | b;
        for (float x : TUBE_X) {
            Mesh.emitOffsetCylinderShell(upright(pose, x), consumer, 0, 0, filamentRadius / 16f, at(filamentBottom), at(filamentTop), rgb, light, overlay);
        }
    }

    static void glass(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        for (float x : TUBE_X) {
            PoseStack.Pose up = upright(pose, x);
            Mesh.emitOffsetCylinderShell(up, consumer, 0, 0, GLASS_RADIUS, at(DECK_Y + 0.6f), at(GLASS_TOP), 0xFFFFFF, light, overlay);
            Mesh.emitOffsetDisc(up, consumer, 0, 0, GLASS_RADIUS, at(GLASS_TOP), 0xFFFFFF, 1f, light, overlay);
        }
    }

    private static PoseStack.Pose upright(PoseStack.Pose pose, float x) {
        // Copied so the caller's pose is not rotated. Turning -90 degrees about X maps local Z
        // onto block Y, so Mesh's z values become heights; the normal matrix turns the same way so
        // lighting follows.
        PoseStack.Pose up = pose.copy();
        up.pose().translate(at(x), 0, at(TUBE_Z)).rotateX((float) (-Math.PI / 2));
        up.normal().rotateX((float) (-Math.PI / 2));
        return up;
    }

    private static float at(float units) { return CabinetRenderer.at(units); }
}

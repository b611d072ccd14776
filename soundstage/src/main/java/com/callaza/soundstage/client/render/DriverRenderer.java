/*
 * Draws tweeters in block-centred space against a cabinet baffle, and gives every driver, woofer
 * or tweeter, the hole its cabinet must cut. A tweeter is a dark backing disc behind the baffle,
 * then a flat ring, a cone and a cap, each sitting further toward the front.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.callaza.soundstage.client.render.CabinetRenderer.Hole;

/** Drive units on a baffle; woofers in {@link WooferRenderer}. */
public final class DriverRenderer {
    private DriverRenderer() {}

    public enum Kind { WOOFER, TWEETER }

    /** {@code size} is a woofer's width or a tweeter's radius. */
    public record Driver(Kind kind, float x, float y, float size) {
        /**
         * A woofer of size 6 cuts a hole of radius 3; a tweeter's size is already its radius.
         */
        public Hole hole() { return new Hole(x, y, kind == Kind.WOOFER ? size / 2 : size); }
    }

    static void tweeter(Driver driver, float baffleZ, PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        float cx = CabinetRenderer.at(driver.x()), cy = CabinetRenderer.at(driver.y());
        float r = driver.size() / 16f, z = CabinetRenderer.at(baffleZ);
        // Smaller z is nearer the front: the plate sits just in front of the baffle and the dome
        // top further out. The backing disc sits behind the baffle and faces forward to fill the
        // hole.
        float plate = z - 0.1f / 16f, top = z - 0.45f / 16f;
        Mesh.emitOffsetDisc(pose, consumer, cx, cy, r, z + 0.3f / 16f, 0x111111, -1f, light, overlay);
        Mesh.frustum(pose, consumer, cx, cy, r * 1.25f, plate, r * 0.75f, plate, 0x2A2A2C, light, overlay, overlay);
        Mesh.frustum(pose, consumer, cx, cy, r * 0.75f, plate, r * 0.35f, top, 0xC8C8C8, light, overlay, overlay);
        Mesh.emitOffsetDisc(pose, consumer, cx, cy, r * 0.35f, top, 0xD8D8D8, -1f, light, overlay);
    }
}

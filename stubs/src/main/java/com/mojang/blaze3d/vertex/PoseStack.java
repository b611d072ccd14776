// Stand-in for Blaze3D's PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();
    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        var normal = last().normal;
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
        else normal.scale(1 / x, 1 / y, 1 / z).scale((float) (1 / Math.cbrt(normal.determinant())));
    }
    public void mulPose(Quaternionfc rotation) { last().pose.rotate(rotation); last().normal.rotate(rotation); }
    public void pushPose() { poses.addLast(last().copy()); }
    public void popPose() { poses.removeLast(); }
    public Pose last() { return poses.getLast(); }
    public record Pose(Matrix4f pose, Matrix3f normal) {
        /**
         * Always normalizes, while Blaze3D's normalizes only after a non-uniform scale, so there a
         * non-unit input can stay non-unit.
         */
        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) { return normal.transform(x, y, z, dest).normalize(); }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}

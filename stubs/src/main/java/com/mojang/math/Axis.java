// Stand-in for Mojang's Axis.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Only XP and YP; Mojang's Axis also has XN, YN, ZN and ZP.
 */
public interface Axis {
    Axis XP = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees));
    Axis YP = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));
    Quaternionf rotationDegrees(float degrees);
}

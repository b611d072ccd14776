// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    /**
     * Exact values here, unlike Minecraft's table-based sine and cosine.
     */
    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float cos(float radians) { return (float) Math.cos(radians); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static int floor(double value) { return (int) Math.floor(value); }
}

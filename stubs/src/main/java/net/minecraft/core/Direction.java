// Stand-in for Minecraft's Direction.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int x, y, z, data2d;
    Direction(int x, int y, int z, int data2d) { this.x = x; this.y = y; this.z = z; this.data2d = data2d; }
    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    /**
     * For UP and DOWN this gives NORTH, where Minecraft throws.
     */
    public Direction getCounterClockWise() { return BY_2D[(data2d + 3) & 3]; }
    public float toYRot() { return (data2d & 3) * 90.0F; }
    public static Direction fromYRot(double yaw) { return BY_2D[(int) Math.floor(yaw / 90.0 + 0.5) & 3]; }
}

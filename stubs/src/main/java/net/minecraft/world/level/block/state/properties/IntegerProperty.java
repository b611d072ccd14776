// Stand-in for Minecraft's IntegerProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private IntegerProperty(int min, int max) { super(IntStream.rangeClosed(min, max).boxed().toList()); }
    /**
     * The name is ignored and there is no range check, unlike Minecraft, which rejects a negative
     * min or max not above min.
     */
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(min, max); }
}

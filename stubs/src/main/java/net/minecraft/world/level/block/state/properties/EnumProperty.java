// Stand-in for Minecraft's EnumProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private EnumProperty(List<T> values) { super(values); }
    /**
     * The name is dropped; Minecraft keeps it as the property's name.
     */
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, Predicate<T> filter) {
        return new EnumProperty<>(Arrays.stream(type.getEnumConstants()).filter(filter).toList());
    }
}

// Stand-in for Minecraft's DataComponentGetter: reads data components by type.
package net.minecraft.core.component;

import org.jetbrains.annotations.Nullable;

public interface DataComponentGetter {
    @Nullable <T> T get(DataComponentType<? extends T> type);

}

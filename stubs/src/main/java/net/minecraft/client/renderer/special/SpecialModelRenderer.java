// Stand-in for Minecraft's SpecialModelRenderer: draws an item from an argument taken from its stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

/** An item model drawn by code. */
public interface SpecialModelRenderer<T> {
    /** Submits the item's geometry for {@code argument} under the stack's pose. */
    void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
            boolean hasFoil);

    /** What {@link #submit} needs from the stack. */
    T extractArgument(ItemStack stack);

    /** The decoded form, as an item model file names it. */
    interface Unbaked {
        SpecialModelRenderer<?> bake();

        MapCodec<? extends Unbaked> type();
    }
}

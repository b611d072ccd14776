// Stand-in for Minecraft's BlockEntityRenderState: what a block-entity renderer extracted for a frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The common render state of a block entity. */
public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockState blockState;
    public BlockEntityType<?> blockEntityType;
    /** Packed light: block | sky << 16. */
    public int lightCoords;
    public ModelFeatureRenderer.CrumblingOverlay breakProgress;
}

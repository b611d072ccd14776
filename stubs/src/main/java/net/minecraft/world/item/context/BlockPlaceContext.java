// Stand-in for Minecraft's BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;

public class BlockPlaceContext extends UseOnContext {
    /**
     * Every context is built for the main hand here, while Minecraft keeps the hand of the context
     * it copies.
     */
    public BlockPlaceContext(UseOnContext c) { super(c.level, c.player, InteractionHand.MAIN_HAND, c.itemStack, c.hitResult); }
    @Override public BlockPos getClickedPos() {
        BlockPos clicked = super.getClickedPos();
        return level.getBlockState(clicked).isAir() ? clicked : clicked.relative(hitResult.getDirection());
    }
    public boolean canPlace() { return level.getBlockState(getClickedPos()).isAir(); }
}

/*
 * Defines a screen block that faces one of the four horizontal directions, set opposite to the
 * placer's look so its face turns toward them. A link item in hand is passed on to the item's own
 * handling, and any other use opens the display screen for its ScreenBlockEntity on the client.
 * Only the server ticks the entity, through its instance tick method.
 */
package com.callaza.soundstage.block;

import com.callaza.soundstage.client.SoundstageClientInit;
import com.callaza.soundstage.item.SpeakerLinkItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** A screen cell; same-facing neighbours in its plane form one display wall. */
public class ScreenBlock extends Block implements EntityBlock {
    /**
     * The filter keeps only directions with no vertical step, so the property has the four
     * horizontal values and excludes UP and DOWN.
     */
    public static final EnumProperty<Direction> FACING =
            EnumProperty.create("facing", Direction.class, direction -> direction.getStepY() == 0);

    public ScreenBlock(Properties properties) {
        super(properties);
        // A fresh screen faces NORTH until placement sets its facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A placer looking north gets a screen facing south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public ScreenBlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ScreenBlockEntity(pos, state); }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item other than the link item goes on to useWithoutItem, so holding it still opens
        // the screen.
        return stack.getItem() instanceof SpeakerLinkItem ? InteractionResult.PASS : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen opens on the client only; the server returns SUCCESS without doing anything.
        if (level.isClientSide() && level.getBlockEntity(pos) instanceof ScreenBlockEntity screen) {
            SoundstageClientInit.openDisplayScreen(screen);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // There is no ticker on the client, and the type check skips any other block entity handed
        // to this ticker.
        return level.isClientSide() ? null : (tickLevel, pos, tickState, be) -> {
            if (be instanceof ScreenBlockEntity screen) screen.tick(tickLevel, pos, tickState);
        };
    }
}

/*
 * Defines the receiver block. It keeps the same 16-step rotation as the speakers, creates a
 * ReceiverBlockEntity, and records the placing player as owner. Using a casing block on it
 * restyles the finish on the server, after the receiver's mayControl check. Other items and an
 * empty hand fall through to useWithoutItem, which opens the receiver screen on the client. Only
 * the server ticks the block entity, through the static ReceiverBlockEntity.tick.
 */
package com.callaza.soundstage.block;

import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.client.SoundstageClientInit;
import com.callaza.soundstage.item.SpeakerLinkItem;
import com.callaza.soundstage.util.PlayerMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The receiver: the amplifier that plays a queue through its linked speakers. */
public class ReceiverBlock extends Block implements EntityBlock {
    /**
     * Reuses the speaker property object, so receivers and speakers share the same 0 to 15 values
     * and the same rotationFacing math.
     */
    public static final IntegerProperty ROTATION = AbstractSpeakerBlock.ROTATION;

    public ReceiverBlock(Properties properties) {
        super(properties);
        // A fresh receiver faces rotation 0 until getStateForPlacement sets the placer's
        // direction.
        registerDefaultState(stateDefinition.any().setValue(ROTATION, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(ROTATION); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Turns the placer's yaw into a sixteenth-turn step so the front faces the placer; for
        // example, yaw 180 gives 8.
        return defaultBlockState().setValue(ROTATION, AbstractSpeakerBlock.rotationFacing(context.getRotation()));
    }

    @Override
    public ReceiverBlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ReceiverBlockEntity(pos, state); }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        claim(level, pos, placer);
    }

    /** The player who placed a receiver or party box owns it. */
    static void claim(Level level, BlockPos pos, @Nullable LivingEntity placer) {
        // Only a player placing on the server becomes owner; otherwise ownerUUID is left unset.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof IAudioReceiver receiver) receiver.setOwnerUUID(player.getUUID());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Passing lets the link item's own use handling act on this block instead of the finish
        // logic below.
        if (stack.getItem() instanceof SpeakerLinkItem) return InteractionResult.PASS;
        if (!(stack.getItem() instanceof BlockItem item) || !SpeakerFinish.isCasingMaterial(item.getBlock())
                || !(level.getBlockEntity(pos) instanceof ReceiverBlockEntity receiver)) {
            // Non-block items, non-casing blocks or a missing entity go on to useWithoutItem, so
            // such items still open the screen.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The lock check and the edit happen only on the server; the client just returns SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            if (!receiver.mayControl(serverPlayer)) {
                PlayerMessage.actionBar(serverPlayer, Component.literal("Receiver is locked!"));
                return InteractionResult.FAIL;
            }
            // Only the casing part of the finish changes, and the held stack is not used up.
            // setFinish marks the entity for saving and sends a block update to clients.
            receiver.setFinish(receiver.getFinish().withCasing(item.getBlock()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen opens on the client only; on the server this returns SUCCESS without doing
        // anything.
        if (level.isClientSide() && level.getBlockEntity(pos) instanceof ReceiverBlockEntity receiver) {
            SoundstageClientInit.openReceiverScreen(receiver);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // There is no ticker on the client. The lambda checks the entity type because the same
        // ticker is returned for whatever type is asked.
        return level.isClientSide() ? null : (tickLevel, pos, tickState, be) -> {
            if (be instanceof ReceiverBlockEntity receiver) ReceiverBlockEntity.tick(tickLevel, pos, tickState, receiver);
        };
    }
}

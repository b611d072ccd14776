/*
 * Shared base for speaker blocks. Each subclass supplies its block entity factory and the channel
 * modes it allows, and every speaker carries the rotation and grille state properties. Using a
 * casing or grille block rewrites that part of the speaker's finish on the server, after checking
 * the lock of the receiver it is linked to. An empty hand opens the party box screen or the
 * speaker config screen on the client. The ticker runs on both sides and adds the party box tick
 * before the speaker's tick, and onSpeakerRemoved unlinks a removed speaker from its loaded
 * receiver.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.PartyBoxBlockEntity;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.client.SoundstageClientInit;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.item.SpeakerLinkItem;
import com.callaza.soundstage.util.PlayerMessage;
import com.callaza.soundstage.util.WorldAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The base of every speaker block. */
public abstract class AbstractSpeakerBlock extends Block implements EntityBlock {
    /** Yaw in sixteenths of a turn; at 0 the front faces north. */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);
    /**
     * Starts true in the default state; nothing in this class changes it.
     */
    public static final BooleanProperty GRILLE = BooleanProperty.create("grille");

    private final BlockEntityType.BlockEntitySupplier<? extends SpeakerBlockEntity> factory;
    /**
     * Kept as passed in; getValidModes returns this same array.
     */
    private final ChannelMode[] modes;

    protected AbstractSpeakerBlock(Properties properties, BlockEntityType.BlockEntitySupplier<? extends SpeakerBlockEntity> factory,
            ChannelMode... modes) {
        super(properties);
        this.factory = factory;
        this.modes = modes;
        registerDefaultState(stateDefinition.any().setValue(ROTATION, 0).setValue(GRILLE, true));
    }

    /** The channel modes this speaker can play; the first is its default. */
    public ChannelMode[] getValidModes() { return modes; }

    @Override
    public SpeakerBlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROTATION, GRILLE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // For yaw 180, -180 * 16 / 360 + 0.5 = -7.5, which floors to -8, and -8 & 15 = 8; yaw 0
        // gives 0. The mask wraps negative steps into 0 to 15.
        return defaultBlockState().setValue(ROTATION, rotationFacing(context.getRotation()));
    }

    /** The rotation whose front faces a placer looking along {@code yaw}. */
    public static int rotationFacing(float yaw) { return Mth.floor(-yaw * 16.0F / 360.0F + 0.5F) & 15; }

    /** A casing block or a wool in hand sets that part of the finish. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Passing lets the link item's own use handling act instead of the finish logic below.
        if (stack.getItem() instanceof SpeakerLinkItem) return InteractionResult.PASS;
        if (!(stack.getItem() instanceof BlockItem item)
                || !(level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        Block material = item.getBlock();
        boolean casing = SpeakerFinish.isCasingMaterial(material);
        // Only casing or grille materials change the finish; other block items fall through to
        // useWithoutItem.
        if (!casing && !SpeakerFinish.isGrilleMaterial(material)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client skips the edit and returns SUCCESS; the server checks the lock and applies
        // the change.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            // canEdit lets the edit through for an unlinked speaker or one whose receiver is not
            // loaded.
            if (!canEdit(server, serverPlayer, speaker)) {
                PlayerMessage.actionBar(serverPlayer, Component.literal("Receiver is locked!"));
                return InteractionResult.FAIL;
            }
            SpeakerFinish finish = speaker.getFinish();
            // A block that counts as casing is applied as casing, and the grille check is used
            // only when it is not.
            speaker.setFinish(casing ? finish.withCasing(material) : finish.withGrille(material));
            // Pushes a block update so clients receive the new finish.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide() && level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker) {
            // Party boxes get the playback screen; every other speaker gets the config screen.
            if (speaker instanceof PartyBoxBlockEntity) SoundstageClientInit.openSpeakerScreen(speaker);
            else SoundstageClientInit.openSpeakerConfigScreen(speaker);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the receiver's, this ticker is returned on both sides, so speakers get a client
        // tick as well as a server tick.
        return (tickLevel, pos, tickState, be) -> {
            // A party box runs its own tick and then, being a SpeakerBlockEntity, the usual
            // speaker tick as well.
            if (be instanceof PartyBoxBlockEntity box) PartyBoxBlockEntity.tick(tickLevel, pos, tickState, box);
            if (!(be instanceof SpeakerBlockEntity speaker)) return;
            if (tickLevel.isClientSide()) SpeakerBlockEntity.clientTick(tickLevel, pos, speaker);
            else SpeakerBlockEntity.serverTick(tickLevel, pos, speaker);
        };
    }

    /** Whether the receiver's lock lets the player edit this speaker. */
    public static boolean canEdit(ServerLevel level, ServerPlayer player, SpeakerBlockEntity speaker) {
        return canEdit(level, player, speaker.getReceiverPos());
    }

    /** Whether the lock of the loaded receiver at {@code receiverPos}, if any, lets the player edit what is linked to it. */
    public static boolean canEdit(ServerLevel level, ServerPlayer player, @Nullable BlockPos receiverPos) {
        // Editing is allowed when there is no receiver, when no IAudioReceiver is loaded at that
        // position, or when that receiver's mayControl accepts the player.
        return receiverPos == null
                || !(WorldAccess.blockEntityIfLoaded(level, receiverPos) instanceof IAudioReceiver receiver)
                || receiver.mayControl(player);
    }

    public static void onSpeakerRemoved(Level level, BlockPos pos) {
        // This must run while the speaker's block entity still exists, because the receiver
        // position is read from it.
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker)) return;
        BlockPos receiverPos = speaker.getReceiverPos();
        // A receiver that is not loaded is left as it is and keeps this position in its list.
        if (receiverPos != null
                && WorldAccess.blockEntityIfLoaded(level, receiverPos) instanceof ReceiverBlockEntity receiver) {
            receiver.removeSpeaker(pos);
        }
    }
}

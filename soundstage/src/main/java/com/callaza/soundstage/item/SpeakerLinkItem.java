/*
 * The server-side link tool. Using it on a receiver remembers that receiver for the player; later
 * uses on speakers or screens link them to it. Checks run in order: a valid target, a loaded
 * receiver, then control and edit permission, and only then any change. Screens link as a whole
 * wall to any audio receiver, while speakers need a ReceiverBlockEntity. Every outcome is reported
 * on the player's action bar.
 */
package com.callaza.soundstage.item;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlock;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.util.PlayerMessage;
import com.callaza.soundstage.util.WorldAccess;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/** Links speakers and screens to the receiver (or party box) used first. */
public class SpeakerLinkItem extends Item {
    /**
     * Maps each player's UUID to the receiver they last selected; a new selection overwrites it.
     */
    private static final Map<UUID, BlockPos> PICKED = new ConcurrentHashMap<>();

    public SpeakerLinkItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client this reports success and does no work; everything below runs server-side.
        if (!(context.getLevel() instanceof ServerLevel level) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = context.getClickedPos();
        BlockEntity target = WorldAccess.blockEntityIfLoaded(level, pos);
        if (!(target instanceof IAudioReceiver || target instanceof SpeakerBlockEntity || target instanceof ScreenBlockEntity)) {
            // PASS leaves other blocks to their normal interaction.
            return InteractionResult.PASS;
        }
        // Clicking a receiver makes it the source directly; otherwise the player's remembered
        // receiver is used, if any.
        BlockPos receiverPos = target instanceof IAudioReceiver ? pos : PICKED.get(player.getUUID());
        BlockEntity source = receiverPos == null ? null : WorldAccess.blockEntityIfLoaded(level, receiverPos);
        // Also reached when the remembered receiver is unloaded or is no longer a receiver.
        if (!(source instanceof IAudioReceiver receiver)) return tell(player, "Use the link on a receiver first.", false);
        // The target's current link is checked below as well; a clicked receiver has none.
        BlockPos current = target instanceof SpeakerBlockEntity speaker ? speaker.getReceiverPos()
                : target instanceof ScreenBlockEntity screen ? screen.getReceiverPos() : null;
        if (!receiver.mayControl(player) || !AbstractSpeakerBlock.canEdit(level, player, current)) {
            return tell(player, "Receiver is locked!", false);
        }
        // Only true when a receiver was clicked, so any receiver click selects it.
        if (source == target) {
            PICKED.put(player.getUUID(), pos);
            return tell(player, "Receiver selected: link speakers and screens to it.", true);
        }
        if (target instanceof ScreenBlockEntity screen) {
            linkWall(level, pos, screen, receiverPos);
            return tell(player, "Display linked.", true);
        }
        // Screens were handled above; speakers go only to a ReceiverBlockEntity.
        if (!(source instanceof ReceiverBlockEntity amplifier)) return tell(player, "Speakers link to a receiver.", false);
        AbstractSpeakerBlock.onSpeakerRemoved(level, pos);
        SpeakerBlockEntity speaker = (SpeakerBlockEntity) target;
        speaker.setReceiverPos(receiverPos);
        amplifier.addSpeaker(pos);
        // This pushes the new link to clients.
        level.sendBlockUpdated(pos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_CLIENTS);
        return tell(player, "Speaker linked.", true);
    }

    /** Unlinks the wall at {@code pos}, unless its receiver is locked. */
    public static void unlinkDisplay(ServerLevel level, ServerPlayer player, BlockPos pos, ScreenBlockEntity screen) {
        BlockPos receiverPos = screen.getReceiverPos();
        // An unlinked wall needs no change and gets no message.
        if (receiverPos == null) return;
        if (!AbstractSpeakerBlock.canEdit(level, player, receiverPos)) {
            tell(player, "Receiver is locked!", false);
            return;
        }
        // Passing null clears the link on every cell of the wall.
        linkWall(level, pos, screen, null);
        tell(player, "Display unlinked.", true);
    }

    /** Links every screen of {@code screen}'s wall to the receiver. */
    private static void linkWall(ServerLevel level, BlockPos pos, ScreenBlockEntity screen, @Nullable BlockPos receiverPos) {
        Direction facing = screen.getBlockState().getValue(ScreenBlock.FACING);
        // The wall's cells are found from pos and facing; cells that are unloaded or not screens
        // are skipped.
        for (BlockPos member : ScreenBlockEntity.memberPositions(pos, facing, ScreenBlockEntity.findDisplay(level, pos, facing))) {
            if (WorldAccess.blockEntityIfLoaded(level, member) instanceof ScreenBlockEntity cell) cell.setReceiverPos(receiverPos);
        }
    }

    /** Shows {@code message}; SUCCESS when {@code ok}, else FAIL. */
    private static InteractionResult tell(ServerPlayer player, String message, boolean ok) {
        PlayerMessage.actionBar(player, Component.literal(message));
        // Returning the result lets callers end with return tell(...).
        return ok ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }
}

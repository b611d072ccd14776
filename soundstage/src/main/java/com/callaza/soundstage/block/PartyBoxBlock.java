/*
 * Defines a mono-only speaker block that builds a PartyBoxBlockEntity. On placement it records the
 * placing player as owner through the receiver's claim helper, as a receiver does.
 */
package com.callaza.soundstage.block;

import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.core.ChannelMode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The party box: a speaker with its own queue, owned by whoever placed it. */
public class PartyBoxBlock extends AbstractSpeakerBlock {
    public PartyBoxBlock(Properties properties) { super(properties, PartyBoxBlockEntity::new, ChannelMode.MONO); }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // claim does nothing on the client, for a null or non-player placer, or when the block
        // entity here is not an IAudioReceiver.
        ReceiverBlock.claim(level, pos, placer);
    }
}

/*
 * Defines the centre speaker, a mono-only speaker whose entity is a plain SpeakerBlockEntity
 * registered under the centre-speaker block entity type.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The centre speaker, which plays the mono mix. */
public class CenterSpeakerBlock extends AbstractSpeakerBlock {
    public CenterSpeakerBlock(Properties properties) { super(properties, CenterSpeakerBlock::create, ChannelMode.MONO); }

    /**
     * Serves as the factory, so each placed centre speaker gets a new entity of that type.
     */
    public static SpeakerBlockEntity create(BlockPos pos, BlockState state) {
        return new SpeakerBlockEntity(ModBlockEntities.CENTER_SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }
}

/*
 * Defines the satellite speaker, a plain SpeakerBlockEntity under its own block entity type that
 * can play the left, right or mono channel.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A small speaker set to one side of a pair. */
public class SatelliteSpeakerBlock extends AbstractSpeakerBlock {
    public SatelliteSpeakerBlock(Properties properties) {
        // LEFT is listed first, so it is the satellite's default mode.
        super(properties, SatelliteSpeakerBlock::create, ChannelMode.LEFT, ChannelMode.RIGHT, ChannelMode.MONO);
    }

    public static SpeakerBlockEntity create(BlockPos pos, BlockState state) {
        return new SpeakerBlockEntity(ModBlockEntities.SATELLITE_SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }
}

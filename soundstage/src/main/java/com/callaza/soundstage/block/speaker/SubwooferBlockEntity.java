/*
 * A speaker block entity with its own registered type whose only difference is its starting
 * finish: the default casing with a black wool grille instead of gray.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SubwooferBlockEntity extends SpeakerBlockEntity {

    public SubwooferBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SUBWOOFER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected SpeakerFinish defaultFinish() {
        return SpeakerFinish.DEFAULT.withGrille(Blocks.BLACK_WOOL);
    }
}

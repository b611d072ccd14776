package com.callaza.soundstage.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Render state carrying the block entity and partial tick to submit. */
public class BlockEntityState<T extends BlockEntity> extends BlockEntityRenderState {
    /**
     * Set before submission, then read back when the entity is drawn.
     */
    public T blockEntity;
    public float partialTick;
}

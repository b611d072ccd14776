/*
 * Renders receiver and speaker items by drawing them as their block entities. extractArgument
 * turns the stack into a cached block entity. submit then passes it, with a live geometry sink, to
 * the matching block entity renderer. Any other block entity draws nothing.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.registry.ModComponents;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a receiver or speaker item as its block. */
public class BlockItemRenderer implements SpecialModelRenderer<BlockEntity> {
    private static final ReceiverBlockEntityRenderer RECEIVER = new ReceiverBlockEntityRenderer(null);
    private static final SpeakerBlockEntityRenderer<SpeakerBlockEntity> SPEAKER = new SpeakerBlockEntityRenderer<>(null);

    /** One block entity per block and finish carried. */
    private final Map<List<Object>, BlockEntity> shown = new HashMap<>();

    @Override
    public void submit(BlockEntity blockEntity, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil) {
        GeometrySink sink = GeometrySinks.submit(poseStack, collector);
        if (blockEntity instanceof ReceiverBlockEntity receiver) {
            RECEIVER.drawItem(receiver, poseStack, sink, light, overlay);
        } else if (blockEntity instanceof SpeakerBlockEntity speaker) {
            SPEAKER.drawItem(speaker, poseStack, sink, light, overlay);
        }
    }

    @Override
    public BlockEntity extractArgument(ItemStack stack) {
        // Returns null for items that are not block items of blocks with block entities.
        if (!(stack.getItem() instanceof BlockItem item) || !(item.getBlock() instanceof EntityBlock entityBlock)) return null;
        // Keyed by the block and its finish component, which may be null; a list of both compares
        // element by element, so each block and finish pair gets one entity. It is built at the
        // origin in the block's default state and takes its components from the first stack seen
        // with that key; later stacks with the same key reuse it unchanged.
        return shown.computeIfAbsent(Arrays.asList(item.getBlock(), stack.get(ModComponents.SPEAKER_FINISH.get())), key -> {
            BlockEntity blockEntity = entityBlock.newBlockEntity(BlockPos.ZERO, item.getBlock().defaultBlockState());
            blockEntity.applyComponentsFromItemStack(stack);
            return blockEntity;
        });
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked {
        /**
         * Unit codec: the unbaked form carries no fields.
         */
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<?> bake() { return new BlockItemRenderer(); }

        @Override
        public MapCodec<Unbaked> type() { return CODEC; }
    }
}

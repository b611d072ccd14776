package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a receiver or speaker item as its block. */
public class BlockItemRenderer implements SpecialModelRenderer<BlockEntity> {
    private static final ReceiverBlockEntityRenderer RECEIVER = new ReceiverBlockEntityRenderer(null);
    private static final SpeakerBlockEntityRenderer<SpeakerBlockEntity> SPEAKER = new SpeakerBlockEntityRenderer<>(null);

    private final Map<Block, BlockEntity> shown = new HashMap<>();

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
        return stack.getItem() instanceof BlockItem item && item.getBlock() instanceof EntityBlock entityBlock
                ? shown.computeIfAbsent(item.getBlock(), block -> entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState())) : null;
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked {
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<?> bake() { return new BlockItemRenderer(); }

        @Override
        public MapCodec<Unbaked> type() { return CODEC; }
    }
}

/*
 * Creates and registers one block-entity type for each Soundstage block when this class loads, and
 * exposes each type through a supplier. Every type takes its block from a ModBlocks supplier, so
 * referring to ModBlocks here loads and registers the blocks first. register() is empty and exists
 * only to let a caller force the static fields to run at a chosen moment.
 */
package com.callaza.soundstage.registry;

import com.callaza.soundstage.block.PartyBoxBlockEntity;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.block.speaker.CenterSpeakerBlock;
import com.callaza.soundstage.block.speaker.SatelliteSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.block.speaker.SubwooferBlockEntity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block-entity types, one per block. */
public final class ModBlockEntities {
    public static final Supplier<BlockEntityType<SpeakerBlockEntity>> SPEAKER_BLOCK_ENTITY =
            type("speaker", SpeakerBlockEntity::new, ModBlocks.SPEAKER_BLOCK);
    /**
     * The satellite and center speakers reuse SpeakerBlockEntity, but are built through their
     * blocks' create factories rather than the plain constructor.
     */
    public static final Supplier<BlockEntityType<SpeakerBlockEntity>> SATELLITE_SPEAKER_BLOCK_ENTITY =
            type("satellite_speaker", SatelliteSpeakerBlock::create, ModBlocks.SATELLITE_SPEAKER_BLOCK);
    public static final Supplier<BlockEntityType<SpeakerBlockEntity>> CENTER_SPEAKER_BLOCK_ENTITY =
            type("center_speaker", CenterSpeakerBlock::create, ModBlocks.CENTER_SPEAKER_BLOCK);
    public static final Supplier<BlockEntityType<SubwooferBlockEntity>> SUBWOOFER_BLOCK_ENTITY =
            type("subwoofer", SubwooferBlockEntity::new, ModBlocks.SUBWOOFER_BLOCK);
    public static final Supplier<BlockEntityType<PartyBoxBlockEntity>> PARTY_BOX_BLOCK_ENTITY =
            type("party_box", PartyBoxBlockEntity::new, ModBlocks.PARTY_BOX_BLOCK);
    public static final Supplier<BlockEntityType<ReceiverBlockEntity>> RECEIVER_BLOCK_ENTITY =
            type("receiver", ReceiverBlockEntity::new, ModBlocks.RECEIVER_BLOCK);
    public static final Supplier<BlockEntityType<ScreenBlockEntity>> SCREEN_BLOCK_ENTITY =
            type("screen", ScreenBlockEntity::new, ModBlocks.SCREEN_BLOCK);

    private ModBlockEntities() {}

    public static void register() {}

    /**
     * Registers the type under the soundstage namespace, valid only for the one given block, and
     * returns a supplier of the already-built instance. The block supplier is called immediately,
     * so the block must already be registered.
     */
    private static <T extends BlockEntity> Supplier<BlockEntityType<T>> type(
            String name, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<Block> block) {
        BlockEntityType<T> type = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ModBlocks.id(name),
                new BlockEntityType<>(factory, Set.of(block.get())));
        return () -> type;
    }
}

/*
 * Registers seven blocks, each with a matching block item, plus the link item into the game
 * registries while the class initialises, and hands them out as suppliers of the fixed instances.
 * register() has no body; calling it only forces that initialisation. id builds every identifier
 * in the soundstage namespace and is shared with ModBlockEntities.
 */
package com.callaza.soundstage.registry;

import com.callaza.soundstage.block.PartyBoxBlock;
import com.callaza.soundstage.block.ReceiverBlock;
import com.callaza.soundstage.block.ScreenBlock;
import com.callaza.soundstage.block.speaker.CenterSpeakerBlock;
import com.callaza.soundstage.block.speaker.SatelliteSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlock;
import com.callaza.soundstage.block.speaker.SubwooferBlock;
import com.callaza.soundstage.item.SpeakerLinkItem;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Soundstage's blocks and items, registered when this class loads. */
public final class ModBlocks {
    public static final Supplier<Block> SPEAKER_BLOCK = block("speaker", SpeakerBlock::new);
    public static final Supplier<Block> SATELLITE_SPEAKER_BLOCK = block("satellite_speaker", SatelliteSpeakerBlock::new);
    public static final Supplier<Block> CENTER_SPEAKER_BLOCK = block("center_speaker", CenterSpeakerBlock::new);
    public static final Supplier<Block> SUBWOOFER_BLOCK = block("subwoofer", SubwooferBlock::new);
    public static final Supplier<Block> PARTY_BOX_BLOCK = block("party_box", PartyBoxBlock::new);
    public static final Supplier<Block> RECEIVER_BLOCK = block("receiver", ReceiverBlock::new);
    public static final Supplier<Block> SCREEN_BLOCK = block("screen", ScreenBlock::new);

    /**
     * The ResourceKey set on the item properties and the registry id both come from
     * id("speaker_link"), so they match.
     */
    private static final Item LINK = Registry.register(BuiltInRegistries.ITEM, id("speaker_link"),
            new SpeakerLinkItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id("speaker_link")))));
    public static final Supplier<Item> SPEAKER_LINK_ITEM = () -> LINK;

    private ModBlocks() {}

    public static void register() {}

    /**
     * Builds the block from properties carrying its registry key and registers it. It then
     * registers a block item under the same id, whose name uses the block's description key.
     */
    private static Supplier<Block> block(String name, Function<BlockBehaviour.Properties, Block> make) {
        Identifier id = id(name);
        // noOcclusion keeps the block from culling the faces of adjacent blocks.
        Block block = Registry.register(BuiltInRegistries.BLOCK, id,
                make.apply(BlockBehaviour.Properties.of().noOcclusion().setId(ResourceKey.create(Registries.BLOCK, id))));
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block,
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix()));
        return () -> block;
    }

    static Identifier id(String path) { return Identifier.fromNamespaceAndPath("soundstage", path); }
}

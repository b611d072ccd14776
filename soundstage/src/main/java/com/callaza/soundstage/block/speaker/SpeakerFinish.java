package com.callaza.soundstage.block.speaker;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.calbevel.armalib.platform.block.SaveView;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * The blocks around the driver -- as data, so the finish can be persisted and synced.
 *
 * <p>Two materials: the {@code casing} box's outside and the {@code grille} front plate.
 */
public record SpeakerFinish(Identifier casing, Identifier grille) {

    public static final SpeakerFinish DEFAULT = new SpeakerFinish(
            BuiltInRegistries.BLOCK.getKey(Blocks.STRIPPED_DARK_OAK_WOOD),
            BuiltInRegistries.BLOCK.getKey(Blocks.GRAY_WOOL));

    public static final Codec<SpeakerFinish> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("casing").forGetter(SpeakerFinish::casing),
            Identifier.CODEC.fieldOf("grille").forGetter(SpeakerFinish::grille)
    ).apply(i, SpeakerFinish::new));

    public static final StreamCodec<ByteBuf, SpeakerFinish> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, SpeakerFinish::casing,
            Identifier.STREAM_CODEC, SpeakerFinish::grille,
            SpeakerFinish::new);

    /**
     * What may be used as the casing, as a block tag so materials can be declared
     * from the outside instead of being listed in code.
     */
    public static final TagKey<Block> CASING_MATERIALS =
            TagKey.create(Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("soundstage", "speaker_casing"));

    public static boolean isCasingMaterial(Block block) {
        return block.builtInRegistryHolder().is(CASING_MATERIALS);
    }

    /**
     * Any block in the vanilla wool tag.
     */
    public static boolean isGrilleMaterial(Block block) {
        return block.builtInRegistryHolder().is(BlockTags.WOOL);
    }

    /**
     * Returns a new finish and leaves this one, including DEFAULT, unchanged; no tag check is made
     * here.
     */
    public SpeakerFinish withCasing(Block block) {
        return new SpeakerFinish(BuiltInRegistries.BLOCK.getKey(block), grille);
    }

    public SpeakerFinish withGrille(Block block) {
        return new SpeakerFinish(casing, BuiltInRegistries.BLOCK.getKey(block));
    }

    /** The casing as a block -- stored as an id, so an unknown id falls back to the default. */
    public Block casingBlock() {
        // Same block as DEFAULT's casing, so an unknown id looks like the default finish.
        return resolve(casing, Blocks.STRIPPED_DARK_OAK_WOOD);
    }

    /** Whether the casing block does not occlude. */
    public boolean isTransparent() {
        // Uses the resolved block, so an unknown casing id reports the default casing's occlusion.
        return !casingBlock().defaultBlockState().canOcclude();
    }

    public Block grilleBlock() {
        return resolve(grille, Blocks.GRAY_WOOL);
    }

    /**
     * The block registry returns air for an unknown id, so an unrecognised id, or a stored air id,
     * resolves to the fallback rather than an empty casing.
     */
    private static Block resolve(Identifier id, Block fallback) {
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        return block == Blocks.AIR ? fallback : block;
    }

    static final String CASING_KEY = "casing";
    static final String GRILLE_KEY = "grille";

    /**
     * Keys match the CODEC field names, so both formats use the same names.
     */
    public void save(SaveView.Writer tag) {
        tag.putString(CASING_KEY, casing.toString());
        tag.putString(GRILLE_KEY, grille.toString());
    }

    public static SpeakerFinish load(SaveView.Reader tag, SpeakerFinish fallback) {
        return new SpeakerFinish(
                parse(tag, CASING_KEY, fallback.casing),
                parse(tag, GRILLE_KEY, fallback.grille));
    }

    /**
     * A missing key or an unparseable string keeps the fallback's id; each key falls back on its
     * own, so a partly valid tag keeps its valid half.
     */
    private static Identifier parse(SaveView.Reader tag, String key, Identifier fallback) {
        String s = tag.getStringOrNull(key);
        @Nullable Identifier id = s != null ? Identifier.tryParse(s) : null;
        return id != null ? id : fallback;
    }
}

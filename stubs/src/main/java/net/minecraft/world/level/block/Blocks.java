// Stand-in for Minecraft's Blocks: the vanilla blocks the code and the tags name, registered with their block items.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air");
    public static final Block GLASS = register("glass");
    public static final Block STONE = register("stone");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood");
    public static final Block WHITE_WOOL = register("white_wool");
    public static final Block GRAY_WOOL = register("gray_wool");
    public static final Block BLACK_WOOL = register("black_wool");

    static {
        for (String wool : List.of("orange", "magenta", "light_blue", "yellow", "lime", "pink", "light_gray", "cyan",
                "purple", "blue", "brown", "green", "red")) register(wool + "_wool");
        for (String wood : List.of("spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "crimson", "warped")) {
            register(wood + "_planks");
        }
        for (String name : List.of("stripped_oak_wood", "black_concrete", "gray_concrete", "white_concrete",
                "polished_blackstone", "quartz_block")) register(name);
    }

    private static Block register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Properties properties = name.equals("air") || name.equals("glass") ? Properties.of().noOcclusion() : Properties.of();
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties));
        if (!name.equals("air")) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }
}

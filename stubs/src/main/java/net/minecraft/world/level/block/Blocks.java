// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    private Blocks() {}
    /**
     * Every block here is a plain Block with at most the occlusion flag set, while Minecraft's
     * air, for one, is its own AirBlock class.
     */
    public static final Block AIR = register("air", Properties.of().noOcclusion());
    public static final Block GLASS = register("glass", Properties.of().noOcclusion());
    public static final Block OAK_PLANKS = register("oak_planks", Properties.of());
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood", Properties.of());
    public static final Block WHITE_WOOL = register("white_wool", Properties.of());
    public static final Block GRAY_WOOL = register("gray_wool", Properties.of());
    public static final Block BLACK_WOOL = register("black_wool", Properties.of());
    private static Block register(String name, Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties));
        if (!name.equals("air")) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }
}

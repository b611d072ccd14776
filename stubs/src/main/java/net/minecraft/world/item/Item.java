// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class Item {
    static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();
    static final Item AIR = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("air"), new Item(new Properties()));
    /**
     * Ignores the properties, which Minecraft turns into the item's components.
     */
    public Item(Properties properties) {}
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, AIR); }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public static class Properties {
        /**
         * Ignored here; Minecraft needs it set.
         */
        public Properties setId(ResourceKey<Item> key) { return this; }
        public Properties useBlockDescriptionPrefix() { return this; }
    }
}

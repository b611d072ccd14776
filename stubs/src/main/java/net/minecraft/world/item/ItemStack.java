// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.Block;

public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack(Item.AIR, 0);
    private final Item item;
    private int count;
    /**
     * Starts empty, unlike Minecraft, whose stacks begin with their item's default components.
     */
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }
    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Block block) { this(Item.byBlock(block)); }
    public boolean isEmpty() { return item == Item.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Item.AIR : item; }
    public void shrink(int n) { count -= n; }
    @Override @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> void set(DataComponentType<T> type, T value) { if (value == null) components.remove(type); else components.put(type, value); }
}

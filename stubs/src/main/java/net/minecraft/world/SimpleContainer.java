/** Stand-in for Minecraft 1.21.1's SimpleContainer: a fixed number of item slots held in memory. */
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return items.length; }

    @Override
    public boolean isEmpty() { return Arrays.stream(items).allMatch(ItemStack::isEmpty); }

    /**
     * getItem and removeItem throw for a slot out of range here, where Minecraft's SimpleContainer
     * returns the empty stack.
     */
    @Override
    public ItemStack getItem(int slot) { return items[slot]; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items[slot].split(amount);
        if (items[slot].isEmpty()) items[slot] = ItemStack.EMPTY;
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }
}

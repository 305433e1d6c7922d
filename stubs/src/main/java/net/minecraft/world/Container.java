/** Stand-in for Minecraft 1.21.1's Container: numbered item slots. */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() { return 99; }

    /**
     * Abstract in Minecraft; empty here, so implementers need not override it.
     */
    default void setChanged() {
    }
}

/** Stand-in for NeoForge 21.1's IItemHandler: numbered item slots that take and give stacks, simulated or for real. */
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** What is left of stack after putting what fits into slot. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Up to amount of the slot's stack. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}

/** Stand-in for NeoForge 21.1's InvWrapper: a container's slots as an item handler, each holding up to its item's stack size. */
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() { return container.getContainerSize(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return container.getItem(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack held = container.getItem(slot);
        // This stub never asks the container's canPlaceItem, unlike NeoForge, which returns the
        // whole stack when the container refuses it for that slot.
        if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)) return stack;
        int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), container.getMaxStackSize()) - held.getCount());
        if (moved <= 0) return stack;
        if (!simulate) {
            if (held.isEmpty()) container.setItem(slot, stack.copyWithCount(moved)); else held.grow(moved);
            container.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack held = container.getItem(slot);
        int taken = Math.min(amount, held.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        return simulate ? held.copyWithCount(taken) : container.removeItem(slot, taken);
    }
}

/** Stand-in for Mekanism 10.7's BasicInventorySlot: one stack, which automation may insert into when the slot accepts the item. */
package mekanism.common.inventory.slot;

import java.util.function.Predicate;
import mekanism.api.Action;
import net.minecraft.world.item.ItemStack;

public class BasicInventorySlot {
    private final Predicate<ItemStack> canInsert;
    private ItemStack stack = ItemStack.EMPTY;

    public BasicInventorySlot(Predicate<ItemStack> canInsert) {
        this.canInsert = canInsert;
    }

    public ItemStack getStack() { return stack; }

    public void setStack(ItemStack stack) { this.stack = stack; }

    /** Returns the part of stack the slot does not take. */
    public ItemStack insertItem(ItemStack offered, Action action) {
        if (offered.isEmpty() || !canInsert.test(offered) || !stack.isEmpty() && !ItemStack.isSameItemSameComponents(stack, offered)) return offered;
        int taken = Math.min(offered.getMaxStackSize() - stack.getCount(), offered.getCount());
        if (taken <= 0) return offered;
        if (action.execute()) stack = offered.copyWithCount(stack.getCount() + taken);
        return offered.copyWithCount(offered.getCount() - taken);
    }

    /**
     * This stub has no extraction check; Mekanism's slot refuses an extraction that its canExtract
     * predicate rejects.
     */
    public ItemStack extractItem(int amount, Action action) {
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack extracted = stack.copyWithCount(Math.min(amount, stack.getCount()));
        if (action.execute()) {
            stack = stack.copyWithCount(stack.getCount() - extracted.getCount());
            if (stack.getCount() == 0) stack = ItemStack.EMPTY;
        }
        return extracted;
    }
}

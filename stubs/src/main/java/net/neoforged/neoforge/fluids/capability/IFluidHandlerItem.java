/** Stand-in for NeoForge 21.1's IFluidHandlerItem: a fluid handler of an item, whose container may change as it is filled or drained. */
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}

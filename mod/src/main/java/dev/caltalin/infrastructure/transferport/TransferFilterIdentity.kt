package dev.caltalin.infrastructure.transferport

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidUtil

/** Turns held stacks into transfer filter keys and item filter keys back into ghost stacks. */
class TransferFilterIdentity(registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)

    /** One of the filtered item for a ghost slot; other resources show no item. */
    fun item(key: ResourceKey?): ItemStack = if (key?.type == ResourceTypeId.ITEM) items.stack(key).copyWithCount(1) else ItemStack.EMPTY

    /** The item itself, or in contents mode the fluid it holds: null for an empty stack or a container holding none. */
    fun fromItem(stack: ItemStack, contents: Boolean): ResourceKey? = when {
        stack.isEmpty -> null
        // In contents mode, an item holding no fluid yields null, never the item's own key.
        contents -> FluidUtil.getFluidContained(stack).map(fluids::key).orElse(null)
        else -> items.key(stack)
    }
}

/*
 * Turns fluid stacks into resource keys and back through their saved NBT. It shares the item
 * codec's component encoding and size limit, so fluid and item keys follow one format.
 */
package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.neoforged.neoforge.fluids.FluidStack

/** Fluids as resources, keyed like items: the fluid's id and its saved components; amounts are in millibuckets. */
class FluidResourceCodec(private val registries: HolderLookup.Provider) {
    /**
     * The amount is saved but never read back into the key, so stacks of any size give the same
     * key.
     */
    fun key(fluid: FluidStack): ResourceKey {
        val saved = fluid.save(registries) as CompoundTag
        return ResourceKey(ResourceTypeId.FLUID, saved.getString("id"), ItemResourceCodec.encode(saved.getCompound("components")))
    }

    /**
     * Uses the same 16,384-character limit on encoded components as items.
     */
    fun transferable(key: ResourceKey): Boolean = key.components.length <= ItemResourceCodec.MAX_COMPONENTS

    /**
     * By default the stack holds 1000 millibuckets, which is one bucket. The components tag is
     * left out when the key has none.
     */
    fun stack(key: ResourceKey, amount: Int = 1000): FluidStack = FluidStack.parseOptional(registries, CompoundTag().apply {
        putString("id", key.id)
        putInt("amount", amount)
        if (key.components.isNotEmpty()) put("components", ItemResourceCodec.decode(key.components))
    })
}

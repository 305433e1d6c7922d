package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/** Placeholder for items without components, so the Mekanism adapter compiles; issue 5 writes the codec. */
class ItemResourceCodec(private val registries: HolderLookup.Provider) {
    fun key(stack: ItemStack): ResourceKey = ResourceKey(ResourceTypeId.ITEM, BuiltInRegistries.ITEM.getKey(stack.item).toString())

    fun stack(key: ResourceKey, count: Int = 1): ItemStack = ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(key.id)), count)
}

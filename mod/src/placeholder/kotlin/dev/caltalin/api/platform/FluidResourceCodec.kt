package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.neoforged.neoforge.fluids.FluidStack

/** Placeholder: fluids as resource keys by their registry id, a bucket's worth per stack; issue 5 writes the codec. */
class FluidResourceCodec(registries: HolderLookup.Provider) {
    fun key(stack: FluidStack): ResourceKey = ResourceKey(ResourceTypeId.FLUID, BuiltInRegistries.FLUID.getKey(stack.fluid).toString())

    fun stack(key: ResourceKey): FluidStack = FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(key.id)), 1_000)
}

package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.neoforged.neoforge.fluids.FluidStack

/** Placeholder for fluids without components, so the Mekanism adapter compiles; issue 5 writes the codec. */
class FluidResourceCodec(private val registries: HolderLookup.Provider) {
    fun key(fluid: FluidStack): ResourceKey = ResourceKey(ResourceTypeId.FLUID, BuiltInRegistries.FLUID.getKey(fluid.fluid).toString())
}

package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import mekanism.api.MekanismAPI
import mekanism.api.chemical.ChemicalStack

/** Mekanism's chemicals as a resource type: a key per chemical, amounts in millibuckets. */
object MekanismChemicalResource : NexusResourceType {
    override val id = ResourceTypeId("mekanism:chemical")
    override val capacity = 256_000L

    fun key(stack: ChemicalStack): ResourceKey = ResourceKey(id, MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.chemical).toString())
}

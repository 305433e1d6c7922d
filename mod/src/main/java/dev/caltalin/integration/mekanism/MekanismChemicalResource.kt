package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import mekanism.api.MekanismAPI
import mekanism.api.chemical.Chemical
import mekanism.api.chemical.ChemicalStack
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/** Mekanism's chemicals as a resource type: a key per chemical, amounts in millibuckets, shown with the chemical's icon and tint. */
object MekanismChemicalResource : NexusResourceType {
    override val id = ResourceTypeId("mekanism:chemical")
    /**
     * 256,000 mB, that is 256 buckets.
     */
    override val capacity = 256_000L
    override val unit = "mB"

    /**
     * A key naming no known chemical falls back to its raw id.
     */
    override fun name(key: ResourceKey): Component = chemical(key)?.textComponent ?: Component.literal(key.id)

    /**
     * An unknown chemical shows the missingno sprite.
     */
    override fun sprite(key: ResourceKey): ResourceLocation = chemical(key)?.icon ?: ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")

    /** The chemical's RGB tint, fully opaque. */
    override fun color(key: ResourceKey): Int = (chemical(key)?.tint ?: 0xFFFFFF) or 0xFF000000.toInt()

    /**
     * The key id is the chemical's registry name, the same string chemical() parses back.
     */
    fun key(stack: ChemicalStack): ResourceKey = ResourceKey(id, MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.chemical).toString())

    /** amount of the chemical key names, or null when no chemical has that id. */
    fun stack(key: ResourceKey, amount: Long): ChemicalStack? = chemical(key)?.let { ChemicalStack(it, amount) }

    /**
     * ResourceLocation.parse throws on a malformed id.
     */
    private fun chemical(key: ResourceKey): Chemical? = MekanismAPI.CHEMICAL_REGISTRY.get(ResourceLocation.parse(key.id))
}

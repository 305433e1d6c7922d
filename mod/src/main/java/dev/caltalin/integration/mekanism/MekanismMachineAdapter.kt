/*
 * Resolves an item into a ProductionMachine by looking up its registry id in a profile table that
 * pairs each supported Mekanism machine or factory with a capability and a lane count.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusMachineAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID
import mekanism.common.content.blocktype.FactoryType
import mekanism.common.registries.MekanismBlocks
import mekanism.common.tier.FactoryTier
import net.minecraft.core.registries.BuiltInRegistries

class MekanismMachineAdapter : NexusMachineAdapter {
    private data class Profile(val capability: ProductionCapabilityId, val lanes: Int)
    /**
     * Built lazily so the Mekanism blocks and the item registry are read only on the first adapt
     * call.
     */
    private val profiles by lazy {
        buildMap {
            MekanismExtension.MACHINES.forEach { (item, capability) -> put(item, Profile(capability, 1)) }
            val supported = mapOf(FactoryType.CRUSHING to MekanismExtension.CRUSHING, FactoryType.ENRICHING to MekanismExtension.ENRICHING, FactoryType.SMELTING to MekanismExtension.SMELTING)
            // Adds an entry for every factory tier crossed with crushing, enriching and smelting,
            // keyed by the factory block's item id, with tier.processes as the lane count.
            FactoryTier.entries.forEach { tier ->
                supported.forEach { (type, capability) -> put(BuiltInRegistries.ITEM.getKey(MekanismBlocks.getFactory(tier, type).asItem()).toString(), Profile(capability, tier.processes)) }
            }
        }
    }

    override fun adapt(instance: UUID, item: ResourceKey): ProductionMachine? {
        // Only plain item resources with no components are adapted; anything else returns null, as
        // does an id with no profile.
        if (item.type != ResourceTypeId.ITEM || item.components.isNotEmpty()) return null
        val profile = profiles[item.id] ?: return null
        return ProductionMachine(instance, item.id, setOf(profile.capability), profile.lanes)
    }
}

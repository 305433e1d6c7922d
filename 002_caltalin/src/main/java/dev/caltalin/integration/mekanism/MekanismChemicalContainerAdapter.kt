package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.resource.ResourceKey
import mekanism.common.capabilities.chemical.BasicChemicalTank
import mekanism.common.item.block.ItemBlockChemicalTank
import net.minecraft.world.item.ItemStack

/** A chemical tank item's chemical. */
object MekanismChemicalContainerAdapter : NexusResourceContainerAdapter {
    override fun resolve(stack: ItemStack): NexusResourceContainer? =
        (stack.item as? ItemBlockChemicalTank)?.let { MekanismChemicalTank(it.getChemicalTank(stack)) }
}

/** One Mekanism chemical tank as a container of the chemical resource type. */
internal open class MekanismChemicalTank(private val tank: BasicChemicalTank) : NexusResourceContainer {
    override val resourceType = MekanismChemicalResource.id

    override fun contents(): Map<ResourceKey, Long> =
        tank.stack.takeIf { !it.isEmpty }?.let { mapOf(MekanismChemicalResource.key(it) to it.amount) } ?: emptyMap()

    override fun capacity(): Long = tank.capacity
}

/*
 * Lets a held Mekanism chemical tank item act as a resource container. The adapter recognises the
 * tank item and wraps its tank, and the wrapper turns resource keys into chemical stacks through
 * MekanismChemicalResource. It also maps the simulate flag onto Mekanism's Action. The wrapper is
 * open so a placed tank can reuse it.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.resource.ResourceKey
import mekanism.api.Action
import mekanism.common.capabilities.chemical.BasicChemicalTank
import mekanism.common.item.block.ItemBlockChemicalTank
import net.minecraft.world.item.ItemStack

/** A chemical tank item's chemical. */
object MekanismChemicalContainerAdapter : NexusResourceContainerAdapter {
    /**
     * Any item that is not a chemical tank block item gives null.
     */
    override fun resolve(stack: ItemStack): NexusResourceContainer? =
        (stack.item as? ItemBlockChemicalTank)?.let { MekanismChemicalTank(it.getChemicalTank(stack)) }
}

/** One Mekanism chemical tank as a container of the chemical resource type. */
internal open class MekanismChemicalTank(private val tank: BasicChemicalTank) : NexusResourceContainer {
    override val resourceType = MekanismChemicalResource.id

    /**
     * An empty tank gives an empty map; otherwise there is exactly one entry, the chemical's key
     * with its amount.
     */
    override fun contents(): Map<ResourceKey, Long> =
        tank.stack.takeIf { !it.isEmpty }?.let { mapOf(MekanismChemicalResource.key(it) to it.amount) } ?: emptyMap()

    override fun capacity(): Long = tank.capacity

    override fun insert(key: ResourceKey, amount: Long, simulate: Boolean): Long {
        // A key naming no registered chemical inserts nothing. The call returns what the tank did
        // not take, so offering 1000 with 200 left over reports 800 inserted.
        val stack = MekanismChemicalResource.stack(key, amount) ?: return 0L
        return amount - tank.insert(stack, action(simulate)).amount
    }

    /**
     * Mekanism's extract takes only an amount, so a different chemical in the tank, or an empty
     * tank, is refused here rather than drained.
     */
    override fun extract(key: ResourceKey, amount: Long, simulate: Boolean): Long =
        if (tank.stack.isEmpty || MekanismChemicalResource.key(tank.stack) != key) 0L else tank.extract(amount, action(simulate)).amount

    private fun action(simulate: Boolean) = if (simulate) Action.SIMULATE else Action.EXECUTE
}

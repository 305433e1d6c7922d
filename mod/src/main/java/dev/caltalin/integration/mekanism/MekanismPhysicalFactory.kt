/*
 * Exposes a placed Mekanism crushing, enriching or smelting factory as a parallel physical
 * machine. The factory's type picks the single machine's block id, and the whole factory and each
 * lane share that block id's physical capability. Each lane is a MekanismMachinePort on one
 * process index, and the factory itself acts as process 0. A sorting setting is offered too, and
 * while sorting is on the factory and every lane report a configuration problem.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineChoice
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineSetting
import dev.caltalin.api.platform.NexusParallelPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import mekanism.common.content.blocktype.FactoryType
import mekanism.common.tile.factory.TileEntityFactory
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/** A placed crushing, enriching or smelting factory: one lane per process, under its machine's physical capability. */
object MekanismPhysicalFactory : NexusPhysicalItemMachineAdapter {
    private const val SORTING = "sorting"
    /**
     * Factory types missing from this map, or whose machine id has no physical capability
     * registered, resolve to null.
     */
    private val machines = mapOf(FactoryType.CRUSHING to "mekanism:crusher", FactoryType.ENRICHING to "mekanism:enrichment_chamber", FactoryType.SMELTING to "mekanism:energized_smelter")

    override fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? {
        val factory = LoadedBlockAccess.entity(level, position) as? TileEntityFactory ?: return null
        val capability = machines[factory.factoryType]?.let(MekanismExtension.PHYSICAL_MACHINES::get) ?: return null
        return Factory(factory, capability)
    }

    private class Factory(private val factory: TileEntityFactory, private val capability: ProductionCapabilityId) :
        MekanismMachinePort(factory, capability, 0), NexusParallelPhysicalItemMachine, NexusMachineConfiguration {
        /**
         * The lane count follows the factory's tier, one lane per process.
         */
        override val parallelism: Int get() = factory.tier.processes

        override fun lane(index: Int): NexusPhysicalItemMachine = Lane(index)

        // Sorting moves inputs between processes, which would mix one lane's operation into another's.
        override fun configurationProblem(): String? = if (factory.isSorting) "Mekanism factory sorting is on; lanes need it off" else null

        /**
         * Choice index 0 is off and 1 is on, chosen from the factory's current sorting state.
         */
        override fun settings() = listOf(NexusMachineSetting(SORTING, true, listOf(NexusMachineChoice("off"), NexusMachineChoice("on")), if (factory.isSorting) 1 else 0))

        override fun configure(setting: String, choice: String): Boolean {
            // Unknown settings or choices are refused. The factory offers only a toggle, so it is
            // flipped just when the wanted state differs, and repeating the current choice changes
            // nothing.
            if (setting != SORTING || choice !in setOf("off", "on")) return false
            if (factory.isSorting != (choice == "on")) factory.toggleSorting()
            return true
        }

        /**
         * A lane reuses the outer factory and capability. It must still override the problem
         * check, because the base port always reports none, and sorting has to block each lane.
         */
        private inner class Lane(index: Int) : MekanismMachinePort(factory, capability, index) {
            override fun configurationProblem(): String? = this@Factory.configurationProblem()
        }
    }
}

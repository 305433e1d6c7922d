/*
 * Exposes a single placed Mekanism electric machine, and each process of a factory, as a physical
 * item machine. The adapter looks the block id up in the extension's physical capability map.
 * MekanismMachinePort then moves items through one process's input and output slots, checks
 * recipes against the machine's own recipe type, and reports progress and power. Simulated calls
 * map onto Mekanism's SIMULATE action.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineStatus
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import mekanism.api.Action
import mekanism.common.tile.prefab.TileEntityElectricMachine
import mekanism.common.tile.prefab.TileEntityProgressMachine
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

/** A placed crusher, enrichment chamber or energized smelter, under its physical capability. */
object MekanismPhysicalMachine : NexusPhysicalItemMachineAdapter {
    override fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? {
        val machine = LoadedBlockAccess.entity(level, position) as? TileEntityElectricMachine ?: return null
        // Electric machines whose block id is absent from the map resolve to null; a single
        // machine always uses process 0.
        val capability = MekanismExtension.PHYSICAL_MACHINES[BuiltInRegistries.BLOCK.getKey(machine.blockState.block).toString()] ?: return null
        return MekanismMachinePort(machine, capability, 0)
    }
}

/** One process of a Mekanism machine: its input and output slots, its progress and its energy. */
internal open class MekanismMachinePort(
    override val entity: TileEntityProgressMachine,
    capability: ProductionCapabilityId,
    private val process: Int,
) : NexusPhysicalItemMachine {
    override val capabilities = setOf(capability)
    /**
     * Built anew on every access from the entity's level, which must be non-null whenever the port
     * is used.
     */
    private val codec get() = ItemResourceCodec(entity.level!!.registryAccess())

    /** A recipe of the machine's type takes exactly this one input and gives exactly this one output. */
    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean {
        // Recipes with more than one input or output never match. For inputs {ore: 1} and outputs
        // {dust: 2}, a recipe matches only if its input amount is 1 and accepts ore, and it
        // outputs exactly 2 dust.
        val (input, amount) = inputs.entries.singleOrNull() ?: return false
        val (output, count) = outputs.entries.singleOrNull() ?: return false
        return entity.recipeType.getRecipes(entity.level).any {
            it.input().amount().toLong() == amount && it.input().testType(codec.stack(input)) &&
                codec.key(it.output()) == output && it.output().count.toLong() == count
        }
    }

    override fun configurationProblem(): String? = null

    /**
     * Returns copies, so changing the returned stack does not touch the slot.
     */
    override fun input(): ItemStack = entity.getInputSlot(process).stack.copy()

    override fun output(): ItemStack = entity.getOutputSlot(process).stack.copy()

    override fun status(): NexusMachineStatus {
        // Counts as powered while at least one tick's worth of energy is stored; the process's
        // operating ticks serve as progress.
        val powered = entity.energy >= TileEntityProgressMachine.ENERGY_PER_TICK
        return NexusMachineStatus(entity.getOperatingTicks(process), powered, if (powered) null else "Mekanism machine has no energy")
    }

    /**
     * Returns the part of the stack the slot did not take.
     */
    override fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack = entity.getInputSlot(process).insertItem(stack, action(simulate))

    override fun extractOutput(count: Int, simulate: Boolean): ItemStack = entity.getOutputSlot(process).extractItem(count, action(simulate))

    override fun extractInput(count: Int, simulate: Boolean): ItemStack = entity.getInputSlot(process).extractItem(count, action(simulate))

    private fun action(simulate: Boolean) = if (simulate) Action.SIMULATE else Action.EXECUTE
}

package dev.caltalin.api.platform

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A machine block in the world the network runs operations on: one input slot and one output slot
 * reached through its block entity. Inserts and extracts return what they did not take, or what
 * they took; simulate changes nothing.
 */
interface NexusPhysicalItemMachine {
    val entity: BlockEntity
    val capabilities: Set<ProductionCapabilityId>

    /** Whether the machine turns inputs into outputs by the recipe id names. */
    fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean

    /** Why the machine cannot take operations now, or null. */
    fun configurationProblem(): String?

    fun input(): ItemStack
    fun output(): ItemStack
    fun status(): Status
    fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack
    fun extractOutput(count: Int, simulate: Boolean): ItemStack
    fun extractInput(count: Int, simulate: Boolean): ItemStack

    /** How far the current run has come, and whether it can go on (and if not, why). */
    data class Status(val ticks: Int, val canProcess: Boolean, val waitingReason: String?)
}

/** A machine running parallelism operations at once, each lane a machine of its own over the same block entity. */
interface NexusParallelPhysicalItemMachine : NexusPhysicalItemMachine {
    val parallelism: Int
    fun lane(index: Int): NexusPhysicalItemMachine
}

/** A machine with settings the network may change, each one of its advertised values. */
interface NexusMachineConfiguration {
    fun settings(): List<Setting>
    fun configure(setting: String, choice: String): Boolean

    data class Setting(val id: String, val editable: Boolean, val values: List<Choice>, val selected: Int)
    data class Choice(val id: String)
}

/** An upgrade slot of a machine: the item it takes, how many are installed and how many fit. */
data class NexusMachineEquipment(val item: ItemStack, val installed: Int, val limit: Int)

/** Item components in the canonical form resource keys carry (see ItemResourceCodec.encode); hashed into recipe caches. */
object CanonicalComponents

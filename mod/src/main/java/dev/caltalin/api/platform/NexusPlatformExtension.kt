package dev.caltalin.api.platform

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.fluids.capability.IFluidHandler

/** An extension that also teaches the network another mod's blocks and items; registered once, before the first lookup. */
interface NexusPlatformExtension {
    /**
     * This is called once, before any adapter is looked up, so everything must be registered here.
     */
    fun registerPlatform(registrar: NexusPlatformRegistrar)
}

/** What a platform extension may add, each under its own id. */
interface NexusPlatformRegistrar {
    /**
     * Each kind of adapter has its own registration, so one id can name adapters of different
     * kinds.
     */
    fun resourceContainerAdapter(id: String, adapter: NexusResourceContainerAdapter)

    fun resourceStorageAdapter(id: String, adapter: NexusResourceStorageAdapter)

    fun fluidStorageAdapter(id: String, adapter: NexusFluidStorageAdapter)

    fun physicalItemMachineAdapter(id: String, adapter: NexusPhysicalItemMachineAdapter)
}

/** Finds the fluid storage a block offers on side, or null when the adapter does not know it. */
fun interface NexusFluidStorageAdapter {
    fun resolve(level: ServerLevel, position: BlockPos, side: Direction): IFluidHandler?
}

/** Resources of one type held by a block or an item, as the network reads them. */
interface NexusResourceContainer {
    /**
     * Every key this container reports or accepts is expected to be of this type.
     */
    val resourceType: ResourceTypeId

    /**
     * Amounts are in the resource type's unit, the same unit capacity() uses.
     */
    fun contents(): Map<ResourceKey, Long>

    fun capacity(): Long

    /** Adds up to amount of key, or only tells how much it would take when simulate; returns that amount. */
    fun insert(key: ResourceKey, amount: Long, simulate: Boolean): Long

    /** Takes up to amount of key, or only tells how much it would give when simulate; returns that amount. */
    fun extract(key: ResourceKey, amount: Long, simulate: Boolean): Long
}

/** A container that belongs to a loaded block entity. */
interface NexusResourceStorage : NexusResourceContainer {
    /**
     * The block entity the storage belongs to; it is loaded whenever the storage is handed out.
     */
    val entity: BlockEntity
}

/** Finds the resource storage a block offers on side. */
fun interface NexusResourceStorageAdapter {
    /**
     * Null when the block offers no storage of a known kind on that side.
     */
    fun resolve(level: ServerLevel, position: BlockPos, side: Direction): NexusResourceStorage?
}

/** Finds the resources an item stack carries, such as a tank item. */
fun interface NexusResourceContainerAdapter {
    fun resolve(stack: ItemStack): NexusResourceContainer?
}

/** Finds the machine a loaded block is, or null. */
fun interface NexusPhysicalItemMachineAdapter {
    /**
     * Null when the block is not a machine any adapter knows.
     */
    fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine?
}

/** A machine in the world that turns one input stack into one output stack; the network fills and empties its slots. */
interface NexusPhysicalItemMachine {
    val entity: BlockEntity
    /**
     * A recipe runs here only when its capability is in this set.
     */
    val capabilities: Set<ProductionCapabilityId>

    /** Whether this machine, as it is configured now, runs the recipe: these inputs give these outputs. */
    fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean

    /** Why the machine cannot take operations as it is configured, or null. */
    fun configurationProblem(): String?

    fun input(): ItemStack

    /**
     * What sits in the output slot now; the network takes it with extractOutput.
     */
    fun output(): ItemStack

    /**
     * Read to show the machine's progress and why it waits.
     */
    fun status(): NexusMachineStatus

    /** Returns what the input slot did not take. */
    fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack

    /**
     * Takes up to count items from the output; with simulate nothing moves and only the result is
     * returned.
     */
    fun extractOutput(count: Int, simulate: Boolean): ItemStack

    /**
     * Takes up to count items back out of the input slot; with simulate nothing moves.
     */
    fun extractInput(count: Int, simulate: Boolean): ItemStack
}

/** A machine that runs parallelism operations at once, each in its own lane. */
interface NexusParallelPhysicalItemMachine : NexusPhysicalItemMachine {
    /**
     * Lanes are numbered 0 until parallelism.
     */
    val parallelism: Int

    /** The lane's own slots; every lane shares this machine's entity and capabilities. */
    fun lane(index: Int): NexusPhysicalItemMachine
}

/** Progress of the machine's current run and whether it can go on, with the reason when not. */
data class NexusMachineStatus(val ticks: Int, val canProcess: Boolean, val waitingReason: String?)

/** A machine whose settings a player can change from the terminal. */
interface NexusMachineConfiguration {
    /**
     * Each setting lists its choices and which one is selected.
     */
    fun settings(): List<NexusMachineSetting>

    /** Sets setting to choice; false when the machine refuses it. */
    fun configure(setting: String, choice: String): Boolean
}

/** A setting, its choices and the index of the one chosen now. */
data class NexusMachineSetting(val id: String, val editable: Boolean, val values: List<NexusMachineChoice>, val selected: Int)

/**
 * id is what configure receives as choice.
 */
data class NexusMachineChoice(val id: String)

/** An upgrade slot of a machine: the item it takes, how many are installed and how many fit. */
data class NexusMachineEquipment(val item: ItemStack, val installed: Int, val limit: Int)

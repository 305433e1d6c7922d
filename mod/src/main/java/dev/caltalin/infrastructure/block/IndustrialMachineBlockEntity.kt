package dev.caltalin.infrastructure.block

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.job.JobState
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.persistence.InstalledMachine
import dev.caltalin.infrastructure.persistence.MachineHostRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState

/**
 * The root cell of an industrial machine: the machine itself (a host with it as its one fixed
 * machine) and the manufacturing module installed in it. It runs its recipes, under the capability
 * "nexus_storage:<machine>", only while its own module is installed.
 */
class IndustrialMachineBlockEntity(position: BlockPos, state: BlockState) :
    NexusNodeBlockEntity(position, state, NexusBlockEntities.industrial.get()), MachineOwner {
    val machine get() = (blockState.block as IndustrialMachineBlock).machine
    /**
     * For a machine with id "crusher" the key id is "nexus_storage:crusher", and it also names the
     * capability.
     */
    private val key get() = ResourceKey(ResourceTypeId.ITEM, "nexus_storage:${machine.id}")
    /**
     * This is random for a new block entity and replaced by the saved one on load, so a machine
     * keeps its instance across reloads.
     */
    private var instance = UUID.randomUUID()
    private var host = host()

    var module: ItemStack = ItemStack.EMPTY
        internal set(value) {
            field = value
            setChanged()
        }

    /** The item id of the module the machine takes. */
    val moduleId get() = "nexus_storage:${machine.id}_module"

    /** Whether stack is the module the machine takes. */
    fun takes(stack: ItemStack) = !stack.isEmpty && BuiltInRegistries.ITEM.getKey(stack.item).toString() == moduleId

    /** The operation the machine has now, or null. */
    fun operation(): WorldProductionBinding.MachineOperation? =
        (level as? ServerLevel)?.let { it.getData(NexusAttachments.production).at(it, blockPos)?.machineOperation(instance) }

    /** Whether an operation runs on the machine now. */
    val active: Boolean get() = operation()?.state == JobState.RUNNING

    override val machineLevel: Level? get() = level

    override fun machineRecord(): MachineHostRecord = host

    /**
     * The machine offers its capability only while the installed module is its own; with no module
     * or a foreign one it offers none.
     */
    fun productionMachine() = ProductionMachine(instance, key.id,
        if (takes(module)) setOf(ProductionCapabilityId(key.id)) else emptySet(), 1)

    private fun host() = MachineHostRecord(instance, ::setChanged, key).apply { install(InstalledMachine(instance, key)) }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        tag.putUUID("instance", instance)
        // An empty stack cannot be encoded, so no module means no "module" key.
        if (!module.isEmpty) tag.put("module", module.save(registries))
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        if (tag.hasUUID("instance")) instance = tag.getUUID("instance")
        // The host is rebuilt after the instance is read, so it and its installed machine carry
        // the saved instance and not the random one from construction.
        host = host()
        // An absent "module" key reads as an empty compound, which parses to an empty stack.
        // Setting the module marks the entity changed.
        module = ItemStack.parseOptional(registries, tag.getCompound("module"))
    }
}

/*
 * Builds read-only readouts for a terminal's panels from a world production binding.
 * TerminalInspection turns the binding's machines, or the storage access's external issues, into
 * numbered panel rows, and a job into its state line. MachineInspection assembles one machine's
 * readout with a query-filtered, paged product list. JobInspection gives a job with its plan
 * lines, and TechnologyInspection gives each industry stage with what the network has toward it. A
 * missing binding, record or machine yields empty lists or null.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.machine.ManufacturingModuleSession
import dev.caltalin.infrastructure.network.DeviceOperation
import dev.caltalin.infrastructure.network.JobReadout
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.StorageAccess
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TechnologyStageReadout
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.integration.nexus.NexusIndustry
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

/** A terminal's panel lists: the network's machines (MACHINES) and the problems of what its interfaces reach (NETWORK); and a job's details. */
internal class TerminalInspection(level: ServerLevel) {
    /**
     * Rows are numbered by list index; modes other than MACHINES and NETWORK get no rows.
     */
    fun rows(mode: TerminalMode, binding: WorldProductionBinding?, access: StorageAccess): List<TerminalPanelRow> = when (mode) {
        TerminalMode.MACHINES -> binding?.machines.orEmpty().mapIndexed { index, machine ->
            val item = binding!!.machineItem(machine.id)
            // binding!! cannot fail here, since a null binding gives an empty list. Each row shows
            // the capabilities comma-joined, and it counts the scheduler operations that name this
            // machine.
            TerminalPanelRow(index, item.hoverName, Component.literal(machine.capabilities.joinToString { it.value }), item, machine.id,
                binding.record?.scheduler?.operations().orEmpty().count { it.machine == machine.id }, machine.parallelism)
        }
        // Without resources or an external side there are no rows; each issue's detail is the
        // argument of its translated reason.
        TerminalMode.NETWORK -> access.resources?.external?.issues.orEmpty().mapIndexed { index, issue ->
            TerminalPanelRow(index, Component.literal(issue.address), Component.translatable("gui.nexus_storage.issue.${issue.reason}", issue.detail))
        }
        else -> emptyList()
    }

    /** A job's state, for the job the details are asked of; null for anything else. */
    fun details(mode: TerminalMode, target: UUID?, binding: WorldProductionBinding?, access: StorageAccess): List<Component>? =
        if (mode != TerminalMode.JOBS || target == null) null
        else binding?.record?.scheduler?.views()?.firstOrNull { it.id == target }?.let { listOf(Component.translatable("job.${it.state.name}")) }
}

/**
 * A machine of the network as its screen shows it, with a page of its products: 14 a row, two rows
 * from the offset row, for those matching the query.
 */
internal class MachineInspection(private val level: ServerLevel) {
    private val resources = TerminalResourceProjection(level.registryAccess())
    private val codec = ItemResourceCodec(level.registryAccess())

    /**
     * Null when there is no binding or the binding has no machine with this id.
     */
    fun inspect(machine: UUID, binding: WorldProductionBinding?, status: StorageStatus, query: String, offset: Int): MachineReadout? {
        val production = binding?.machines?.firstOrNull { it.id == machine } ?: return null
        val physical = binding.physicalMachine(machine)
        val location = binding.machineLocation(machine)
        // Recipes come from the overworld's catalog, whatever level this is, plus those of the
        // registered extensions, both selected by the machine's capabilities.
        val recipes = level.server.overworld().getData(NexusAttachments.recipesCatalog).recipes(production.capabilities) +
            NexusExtensions.registry.recipes(production.capabilities)
        // Products are the distinct output keys of those recipes that match the lower-cased query.
        val products = recipes.flatMap { it.outputs.keys }.distinct().filter { resources.matches(it, query.lowercase()) }
        val operation = binding.machineOperation(machine)?.let { DeviceOperation(codec.stack(it.output), it.ticks, it.duration, it.state) }
        // Only online storage makes a machine available. A physical machine must also be
        // accessible with no configuration problem, while a machine without one is available
        // whenever storage is online.
        val available = status == StorageStatus.ONLINE && physical?.let { it.accessible() && it.port.configurationProblem() == null } ?: true
        // The first case that holds wins: offline, then unavailable, then busy while an operation
        // exists, else ready.
        val state = if (status != StorageStatus.ONLINE) "offline" else if (!available) "unavailable" else if (operation != null) "busy" else "ready"
        // The block entity, and with it the module readout, is looked up only when the location's
        // dimension is this level's.
        val industrial = location?.takeIf { it.dimension == level.dimension().location().toString() }?.let { level.getBlockEntity(it.position) as? IndustrialMachineBlockEntity }
        // The page skips offset rows of 14 and takes 28, so offset 2 shows products 28 to 55,
        // numbered 0 to 27. Settings come only from ports that implement
        // NexusMachineConfiguration.
        return MachineReadout(machine, binding.machineItem(machine), production.type, Component.translatable("gui.nexus_storage.machine.$state"),
            Component.translatable("gui.nexus_storage.machine.execution.${production.execution.name.lowercase()}"),
            Component.literal(location?.let { "${it.dimension} ${it.position.toShortString()}" }.orEmpty()), available, operation,
            production.capabilities.map { Component.literal(it.value) }, emptyList(), industrial?.let { ManufacturingModuleSession.readout(it, codec) },
            false, recipes.size, products.drop(offset * 14).take(28).mapIndexed { index, key -> resources.row(index, TerminalEntry(key, 0L, true)) },
            products.size, query, offset, physical != null, (physical?.port as? NexusMachineConfiguration)?.settings().orEmpty().map { setting ->
                MachineReadout.Setting(setting.id, Component.translatable("gui.nexus_storage.machine.setting.${setting.id}"),
                    setting.values.map { Component.translatable("gui.nexus_storage.machine.choice.${it.id}") }, setting.selected, setting.editable)
            })
    }

    /** A machine installed in the block at position, as that block's own terminal shows it. */
    fun inspectLocal(machine: UUID, position: BlockPos, status: StorageStatus): MachineReadout? =
        inspect(machine, level.getData(NexusAttachments.production).at(level, position), status, "", 0)
}

/** A job of the network with its plan. */
internal class JobInspection(registries: RegistryAccess) {
    private val resources = TerminalResourceProjection(registries)
    private val codec = ItemResourceCodec(registries)

    /**
     * Null without a record or a scheduler view of the job; a job with no stored plan gets no plan
     * lines.
     */
    fun inspect(binding: WorldProductionBinding, job: UUID): JobReadout? {
        val record = binding.record ?: return null
        val view = record.scheduler.views().firstOrNull { it.id == job } ?: return null
        return JobReadout(view.id, codec.stack(view.output), view.amount, view.state, view.priority, view.completed, view.total,
            record.plans[job]?.let { planLines(it, resources) }.orEmpty())
    }
}

/**
 * The technology stages the network has reached: a stage is reached when the network has its
 * machines, each with its module, and computes what it needs.
 */
internal class TechnologyInspection {
    /**
     * Each stage pairs every industry machine of its generation with the network's machines whose
     * type is that id under nexus_storage.
     */
    fun rows(binding: WorldProductionBinding?): List<TechnologyStageReadout> = NexusIndustry.stages.map { stage ->
        val machines = NexusIndustry.machines.filter { it.generation == stage.generation }.map { machine ->
            machine to binding?.machines.orEmpty().filter { it.type == "nexus_storage:${machine.id}" }
        }
        val present = machines.map { (machine, found) -> TechnologyStageReadout.Entry(stack("nexus_storage:${machine.id}"), found.isNotEmpty()) }
        // A module counts as present when any found machine has at least one capability.
        val modules = machines.map { (machine, found) -> TechnologyStageReadout.Entry(stack("nexus_storage:${machine.id}_module"), found.any { it.capabilities.isNotEmpty() }) }
        // A missing binding counts as zero compute.
        val compute = binding?.compute ?: 0L
        // A stage is reached only when every machine and module entry is available and compute
        // meets the stage's need. A generation with no machines needs only the compute.
        TechnologyStageReadout(stage.generation, stack(stage.icon), (present + modules).all { it.available } && compute >= stage.compute,
            present, modules, compute, stage.compute, stage.hardware.map { stack("nexus_storage:$it") })
    }

    private fun stack(id: String): ItemStack = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))?.let(::ItemStack) ?: ItemStack.EMPTY
}

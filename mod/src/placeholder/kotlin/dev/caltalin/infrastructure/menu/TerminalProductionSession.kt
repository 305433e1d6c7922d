package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.JobReadout
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.StorageAccess
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TechnologyStageReadout
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.RegistryAccess
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

/** Placeholder until issue 6: a terminal's production side with no recipes and no jobs; its binding is the network's. */
internal class TerminalProductionSession(
    menuId: Int, id: UUID, player: ServerPlayer, private val position: BlockPos,
    publish: (CraftPreviewPayload) -> Unit, private val level: ServerLevel,
) {
    var binding: WorldProductionBinding? = null
        private set

    fun refresh() {
        binding = (level.getData(NexusAttachments.production) as WorldProductionRuntime).at(level, position)
    }

    fun jobs(inJobsMode: Boolean): List<TerminalEntry> = emptyList()
    fun catalogKeys(): Set<ResourceKey> = emptySet()
    fun preview(key: ResourceKey, quantity: Int, stamp: StorageAccessStamp, strategy: ProductionStrategy) {}
    fun craftable(key: ResourceKey) {}
    fun confirm(token: UUID?, stamp: StorageAccessStamp): Boolean = false
    fun prioritize(job: UUID, priority: Int) {}
    fun inspectJobPlan(job: UUID) {}
    fun graphPage(token: UUID?, page: Int) {}
    fun cancel(job: UUID) {}
}

/** Placeholders until issue 6: no panels, details, machines, jobs or stages to inspect. */
internal class TerminalInspection(level: ServerLevel) {
    fun rows(mode: TerminalMode, binding: WorldProductionBinding?, access: StorageAccess): List<TerminalPanelRow> = emptyList()
    fun details(mode: TerminalMode, target: UUID?, binding: WorldProductionBinding?, access: StorageAccess): List<Component>? = null
}

internal class MachineInspection(level: ServerLevel) {
    fun inspect(machine: UUID, binding: WorldProductionBinding?, status: StorageStatus, query: String, offset: Int): MachineReadout? = null
    fun inspectLocal(machine: UUID, position: BlockPos, status: StorageStatus): MachineReadout? = null
}

internal class JobInspection(registries: RegistryAccess) {
    fun inspect(binding: WorldProductionBinding, job: UUID): JobReadout? = null
}

internal class TechnologyInspection {
    fun rows(binding: WorldProductionBinding?): List<TechnologyStageReadout> = emptyList()
}

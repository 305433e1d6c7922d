package dev.caltalin.infrastructure.monitoring

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.crafting.ProductionScheduler
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.StorageOwner
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A network's readings, taken from the records its loaded nodes hold (a record reached through two
 * nodes counts once): items and fluids stored of their capacity, energy stored of its capacity,
 * and the installed machines busy with an operation of all of them. The network's jobs waiting for
 * a machine count against the machines, those waiting for resources or output space against the
 * storage of their product's type; no job state waits for energy. The jobs are those of scheduler,
 * the network's.
 */
object NetworkDiagnostics {
    fun sample(nodes: Collection<BlockEntity>, scheduler: ProductionScheduler?): List<NetworkDiagnostic> {
        // Records are made distinct by id before their ledgers are taken, so storage shared by two
        // nodes counts once.
        val ledgers = nodes.filterIsInstance<StorageOwner>().flatMap { it.storageRecords() }.distinctBy { it.id }.map { it.ledger }
        fun stored(type: ResourceTypeId) = ledgers.sumOf { ledger -> ledger.snapshot().stored.filterKeys { it.type == type }.values.sum() }
        // A ledger with no capacity for the type adds zero.
        fun capacity(type: ResourceTypeId) = ledgers.sumOf { it.capacities[type] ?: 0L }
        val energy = nodes.filterIsInstance<EnergyOwner>().mapNotNull { it.energyRecord() }.distinctBy { it.id }.map { it.energy }
        val machines = nodes.filterIsInstance<MachineOwner>().mapNotNull { it.machineRecord() }.distinctBy { it.id }.flatMap { it.machines() }.map { it.id }
        val jobs = scheduler?.views().orEmpty()
        // A null type counts waiting jobs of every type.
        fun waiting(type: ResourceTypeId?, vararg states: JobState) = jobs.count { it.state in states && (type == null || it.output.type == type) }.toLong()
        // Each machine counts once however many operations it runs, and only machines of these
        // nodes count, so busy never exceeds machines.size.
        val busy = scheduler?.operations().orEmpty().map { it.machine }.distinct().count { it in machines }
        // MonitorProjection looks these up by kind with first, so each kind must stay in this
        // list.
        return listOf(
            NetworkDiagnostic(NetworkDiagnostic.Kind.STORAGE, stored(ResourceTypeId.ITEM), capacity(ResourceTypeId.ITEM),
                waiting(ResourceTypeId.ITEM, JobState.WAITING_RESOURCE, JobState.WAITING_OUTPUT_SPACE)),
            NetworkDiagnostic(NetworkDiagnostic.Kind.FLUIDS, stored(ResourceTypeId.FLUID), capacity(ResourceTypeId.FLUID),
                waiting(ResourceTypeId.FLUID, JobState.WAITING_RESOURCE, JobState.WAITING_OUTPUT_SPACE)),
            NetworkDiagnostic(NetworkDiagnostic.Kind.ENERGY, energy.sumOf { it.stored }, energy.sumOf { it.capacity }),
            NetworkDiagnostic(NetworkDiagnostic.Kind.MACHINES, busy.toLong(), machines.size.toLong(), waiting(null, JobState.WAITING_MACHINE)),
        )
    }
}

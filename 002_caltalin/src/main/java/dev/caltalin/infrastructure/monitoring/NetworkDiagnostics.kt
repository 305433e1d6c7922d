package dev.caltalin.infrastructure.monitoring

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.StorageOwner
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A network's readings, taken from the records its loaded nodes hold (a record reached through two
 * nodes counts once): items and fluids stored of their capacity, energy stored of its capacity,
 * and the installed machines. No work is sampled yet, so no machine reads busy and nothing waits.
 */
object NetworkDiagnostics {
    fun sample(nodes: Collection<BlockEntity>): List<NetworkDiagnostic> {
        val ledgers = nodes.filterIsInstance<StorageOwner>().flatMap { it.storageRecords() }.distinctBy { it.id }.map { it.ledger }
        fun stored(type: ResourceTypeId) = ledgers.sumOf { ledger -> ledger.snapshot().stored.filterKeys { it.type == type }.values.sum() }
        fun capacity(type: ResourceTypeId) = ledgers.sumOf { it.capacities[type] ?: 0L }
        val energy = nodes.filterIsInstance<EnergyOwner>().mapNotNull { it.energyRecord() }.distinctBy { it.id }.map { it.energy }
        val machines = nodes.filterIsInstance<MachineOwner>().mapNotNull { it.machineRecord() }.distinctBy { it.id }.sumOf { it.machines().size }
        return listOf(
            NetworkDiagnostic(NetworkDiagnostic.Kind.STORAGE, stored(ResourceTypeId.ITEM), capacity(ResourceTypeId.ITEM)),
            NetworkDiagnostic(NetworkDiagnostic.Kind.FLUIDS, stored(ResourceTypeId.FLUID), capacity(ResourceTypeId.FLUID)),
            NetworkDiagnostic(NetworkDiagnostic.Kind.ENERGY, energy.sumOf { it.stored }, energy.sumOf { it.capacity }),
            NetworkDiagnostic(NetworkDiagnostic.Kind.MACHINES, 0L, machines.toLong()),
        )
    }
}

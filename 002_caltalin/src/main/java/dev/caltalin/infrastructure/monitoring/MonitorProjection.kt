package dev.caltalin.infrastructure.monitoring

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/**
 * Samples the network of the monitor at position into a frame: its status, its servers, and its
 * storage, energy and machines from its diagnostics. Server memory, the energy balance and jobs
 * are not sampled yet (their sources are written elsewhere) and read zero.
 */
class MonitorProjection(private val world: ServerLevel, private val position: BlockPos) {
    fun sample(): MonitorFrame {
        val topology = world.getData(NexusAttachments.topology)
        val network = topology.networkAt(position)
        val nodes = network?.nodes.orEmpty().mapNotNull(topology::entity)
        val diagnostics = NetworkDiagnostics.sample(nodes)
        fun reading(kind: NetworkDiagnostic.Kind) = diagnostics.first { it.kind == kind }
        return MonitorFrame(
            network = network?.id,
            tick = world.gameTime,
            status = (network?.state ?: NetworkState.OFFLINE).name,
            stored = reading(NetworkDiagnostic.Kind.STORAGE).used,
            storageCapacity = reading(NetworkDiagnostic.Kind.STORAGE).capacity,
            energy = reading(NetworkDiagnostic.Kind.ENERGY).used,
            energyCapacity = reading(NetworkDiagnostic.Kind.ENERGY).capacity,
            servers = nodes.filterIsInstance<ServerBlockEntity>().mapNotNull { it.record() }.distinctBy { it.id }.size,
            machines = reading(NetworkDiagnostic.Kind.MACHINES).capacity.toInt(),
            diagnostics = diagnostics,
        )
    }
}

package dev.caltalin.infrastructure.monitoring

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/**
 * Samples the network of the monitor at position into a frame: its status; its servers, their
 * memory used (by all) of what the powered ones offer; its storage, energy and machines from its
 * diagnostics; the energy it took in (supply) and drew (consumption) during the last finished
 * tick; and its jobs not ended, with their progress in operations done.
 */
class MonitorProjection(private val world: ServerLevel, private val position: BlockPos) {
    private val codec = ItemResourceCodec(world.registryAccess())

    fun sample(): MonitorFrame {
        val topology = world.getData(NexusAttachments.topology)
        val network = topology.networkAt(position)
        // Nodes whose block entity is not loaded are dropped, so every reading covers loaded nodes
        // only.
        val nodes = network?.nodes.orEmpty().mapNotNull(topology::entity)
        val binding = network?.let { world.getData(NexusAttachments.production).at(world, position) }
        val scheduler = binding?.record?.scheduler
        val diagnostics = NetworkDiagnostics.sample(nodes, scheduler)
        // first throws if a kind is missing; NetworkDiagnostics.sample always returns one reading
        // for each kind used here.
        fun reading(kind: NetworkDiagnostic.Kind) = diagnostics.first { it.kind == kind }
        // A server record reached through two blocks counts once.
        val members = nodes.filterIsInstance<ServerBlockEntity>().mapNotNull { it.record() }.distinctBy { it.id }
        val powered = members.filter(ServerRecord::powered)
        // Flows of the previous tick, which has finished. Below, first is summed as supply and
        // second as consumption, and addExact makes an overflowing sum throw instead of wrapping.
        val flow = binding?.record?.energy?.connected.orEmpty().map { it.flow(world.gameTime - 1L) }
        val jobs = scheduler?.views().orEmpty().filter { !it.state.terminal }
        // Progress is in thousandths, with total raised to at least 1, so a zero total reads 0.
        // For example, 3 of 8 operations gives 375.
        return MonitorFrame(
            network = network?.id,
            tick = world.gameTime,
            status = (network?.state ?: NetworkState.OFFLINE).name,
            memory = members.sumOf(ServerRecord::memoryUsed),
            memoryCapacity = powered.sumOf { it.specification().memory },
            stored = reading(NetworkDiagnostic.Kind.STORAGE).used,
            storageCapacity = reading(NetworkDiagnostic.Kind.STORAGE).capacity,
            energy = reading(NetworkDiagnostic.Kind.ENERGY).used,
            energyCapacity = reading(NetworkDiagnostic.Kind.ENERGY).capacity,
            consumption = flow.fold(0L) { sum, item -> Math.addExact(sum, item.second) },
            supply = flow.fold(0L) { sum, item -> Math.addExact(sum, item.first) },
            activeJobs = jobs.size,
            jobs = jobs.map { MonitorFrame.Job(codec.stack(it.output), it.amount, (it.completed * 1000 / it.total.coerceAtLeast(1L)).toInt()) },
            servers = members.size,
            poweredServers = powered.size,
            machines = reading(NetworkDiagnostic.Kind.MACHINES).capacity.toInt(),
            diagnostics = diagnostics,
        )
    }
}

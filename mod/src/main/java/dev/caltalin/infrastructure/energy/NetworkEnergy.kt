package dev.caltalin.infrastructure.energy

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.persistence.EnergyRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A network's energy: the records of its energy owners (energy cores and servers) taken together.
 * What goes in or is drawn through it is stamped on the records at the level's game time, so their
 * flow tells what the network took in and drew during a tick.
 */
class NetworkEnergy(val connected: List<EnergyRecord>, private val level: Level) {
    /**
     * addExact throws when the total passes Long.MAX_VALUE instead of wrapping to a negative sum.
     */
    fun stored(): Long = connected.fold(0L) { sum, record -> Math.addExact(sum, record.energy.stored) }

    fun capacity(): Long = connected.fold(0L) { sum, record -> Math.addExact(sum, record.energy.capacity) }

    /** Fills the records in turn with up to amount; returns what went in. */
    fun receive(amount: Int, simulate: Boolean): Int = move(amount) { record, rest ->
        record.energy.receive(rest, simulate).also {
            if (!simulate && it > 0) {
                record.atTick(level.gameTime)
                record.received(it)
            }
        }
    }

    /** Draws up to amount from the records in turn; returns what came out. */
    fun extract(amount: Int, simulate: Boolean): Int = move(amount) { record, rest ->
        record.energy.extract(rest, simulate).also {
            if (!simulate && it > 0) {
                record.atTick(level.gameTime)
                record.consumed(it)
            }
        }
    }

    /**
     * Records are served in list order, and each is offered only what is still left. Example: with
     * 500 asked and records taking 200 and 400, the first takes 200, the second 300, and 500 is
     * returned.
     */
    private fun move(amount: Int, step: (EnergyRecord, Int) -> Long): Int {
        var moved = 0
        for (record in connected) {
            // Stops once the amount is met, so later records are not touched.
            if (moved >= amount) break
            moved += step(record, amount - moved).toInt()
        }
        return moved
    }

    companion object {
        /** The energy of the online network that holds position; null when no online network does. */
        fun at(level: ServerLevel, position: BlockPos): NetworkEnergy? {
            val topology = level.getData(NexusAttachments.topology)
            val network = topology.networkAt(position)?.takeIf { it.state == NetworkState.ONLINE } ?: return null
            // Nodes without a loaded entity are dropped, so their records count nothing.
            return of(network.nodes.mapNotNull(topology::entity), level)
        }

        /** The energy of the records the nodes hold, each once. */
        fun of(nodes: List<BlockEntity>, level: Level) = NetworkEnergy(nodes.mapNotNull { (it as? EnergyOwner)?.energyRecord() }.distinct(), level)
    }
}

package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.network.NodeId
import dev.caltalin.infrastructure.persistence.CoreLocation
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

/** A level's view of the network fabric: the network at a position of this level and the block entity of any node. */
class NetworkTopology(private val level: ServerLevel) {
    /**
     * Looks up by this level's dimension and position; nodes of other levels are reached only
     * through entity().
     */
    fun networkAt(position: BlockPos): NexusNetwork? = NetworkFabric.of(level).networkAt(NetworkFabric.nodeId(CoreLocation.at(level, position)))

    fun entity(node: NodeId): BlockEntity? = NetworkFabric.of(level).entity(node)
}

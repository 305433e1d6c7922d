package dev.caltalin.infrastructure.network

import dev.caltalin.api.NexusEvent
import dev.caltalin.domain.network.NetworkGraph
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.network.NodeId
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.wireless.WirelessSockets
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * Every loaded node of every dimension and their links, kept on the overworld: cables link
 * neighbours by NexusConnections' rules, and a wireless card links its node to its network's
 * controller within the card's range. The networks are the graph's connected groups; a node
 * online in a network takes that network's identity.
 */
class NetworkFabric(private val server: MinecraftServer) {
    private val graph = NetworkGraph()
    /**
     * Where each node's block entity lives, so entity() and reach() can find it in any dimension.
     */
    private val locations = hashMapOf<NodeId, Pair<ServerLevel, BlockPos>>()
    /**
     * Nodes that carry a wireless card, kept so a controller that comes back can rejoin them.
     */
    private val wireless = linkedSetOf<NodeId>()

    /** The identities of the network that holds node: one when it is online, none for a node that is in no network. */
    fun identitiesAt(node: NodeId): Set<UUID> = graph.networkAt(node)?.controllers.orEmpty()

    fun networkAt(node: NodeId): NexusNetwork? = graph.networkAt(node)

    /**
     * Null for a node that was never joined or has left, and when the level has no block entity
     * there.
     */
    fun entity(node: NodeId): BlockEntity? = locations[node]?.let { (level, position) -> level.getBlockEntity(position) }

    /** Adds the node (again), linked as its state and wireless card allow now. */
    fun join(entity: NexusNodeBlockEntity) {
        val level = entity.level as? ServerLevel ?: return
        val position = entity.blockPos
        val node = nodeId(CoreLocation.at(level, position))
        val state = level.getBlockState(position)
        val neighbours = Direction.entries.mapNotNull { direction ->
            val neighbour = position.relative(direction)
            // A neighbour links only if its chunk is loaded, it has already joined, and the faces
            // on both sides accept the link.
            nodeId(CoreLocation.at(level, neighbour)).takeIf {
                level.hasChunkAt(neighbour) && it in graph && NexusConnections.connects(position, state, direction, level.getBlockState(neighbour))
            }
        }
        val link = WirelessSockets.installed(entity)
        // Recorded before adopt runs, so this node's own block entity also takes the network id.
        locations[node] = level to position
        if (link != null) wireless += node else wireless -= node
        // Only a controller passes its network id; any other node takes the id of the network it
        // falls into.
        graph.add(node, neighbours + listOfNotNull(link?.let { reach(level, position, it) }), (entity as? NetworkControllerBlockEntity)?.networkId)
        adopt(graph.networkAt(node))
        // A controller that comes (back) brings the wireless nodes that reach it.
        if (entity is NetworkControllerBlockEntity) wireless.filter { it != node }.mapNotNull { entity(it) as? NexusNodeBlockEntity }.forEach(::join)
    }

    /** Removes the node; the networks it held together may fall apart. */
    fun leave(entity: NexusNodeBlockEntity) {
        val level = entity.level as? ServerLevel ?: return
        val node = nodeId(CoreLocation.at(level, entity.blockPos))
        // A newer block entity at the same place keeps the node.
        if (level.getBlockEntity(entity.blockPos).let { it != null && it !== entity }) return
        // Taken before removal, because once the node is gone the graph no longer yields its
        // network.
        val network = graph.networkAt(node)
        graph.remove(node)
        locations -= node
        wireless -= node
        network?.id?.let(::changed)
        // The remaining nodes may now form several networks; each distinct one is adopted again so
        // its nodes take its id.
        network?.let { (it.nodes - node).mapNotNull(graph::networkAt).distinct().forEach(::adopt) }
    }

    /** The controller node a wireless card reaches from position: its network's active controller, loaded and within the card's range. */
    private fun reach(level: ServerLevel, position: BlockPos, link: WirelessSockets.Link): NodeId? {
        // With no identity, or a controller that is not loaded, the card links to nothing.
        val identity = link.identity(server) ?: return null
        val (controllerLevel, controllerPosition) = locations[identity.location] ?: return null
        // The squared distance is passed lazily, and the controller must still be in the graph.
        return identity.location.takeIf { link.reaches(level, controllerLevel) { controllerPosition.distSqr(position) } && it in graph }
    }

    /** Every loaded node of an online network takes its identity. */
    private fun adopt(network: NexusNetwork?) {
        val id = network?.id ?: return
        // Nodes whose block entity is not there are skipped.
        network.nodes.forEach { (entity(it) as? NexusNodeBlockEntity)?.networkId = id }
        changed(id)
    }

    /** Tells the extensions' observers, at the end of the tick, that the network changed. */
    private fun changed(id: UUID) = server.overworld().getData(NexusAttachments.api).enqueue(NexusEvent.NetworkChanged(id))

    companion object {
        /** A node's id: its dimension and position. */
        fun nodeId(location: CoreLocation): NodeId =
            NodeId("${location.dimension}|${location.position.x},${location.position.y},${location.position.z}")

        // The fabric is one attachment on the overworld, so every dimension shares the same graph.
        fun of(level: ServerLevel): NetworkFabric = level.server.overworld().getData(NexusAttachments.networkFabric)
    }
}

package dev.caltalin.domain.network

import java.util.UUID

/**
 * One connected group of nodes. It is online with exactly one controller, whose identity it
 * carries; with none it has no id, and with several it is offline until they are parted.
 */
data class NexusNetwork(val nodes: Set<NodeId>, val controllers: Set<UUID>) {
    /**
     * Null both when there is no controller and when there are several.
     */
    val id: UUID? get() = controllers.singleOrNull()
    val state: NetworkState get() = if (controllers.size == 1) NetworkState.ONLINE else NetworkState.OFFLINE
}

/** The nodes of a level and their links; networks are its connected groups. */
class NetworkGraph {
    private val links = linkedMapOf<NodeId, MutableSet<NodeId>>()
    private val controllers = linkedMapOf<NodeId, UUID>()

    val size: Int get() = links.size

    operator fun contains(node: NodeId): Boolean = node in links

    /** Adds node linked to neighbours (which must be nodes already), carrying controller's identity if it is one. */
    fun add(node: NodeId, neighbours: Collection<NodeId>, controller: UUID? = null) {
        // Re-adding a node first drops its old links and its controller, so adding it without
        // controller leaves it with none.
        remove(node)
        // Neighbours not yet in the graph, and the node itself, are skipped silently; every kept
        // link is stored on both sides.
        links[node] = neighbours.filter { it in links && it != node }.toMutableSet()
        links.getValue(node).forEach { links.getValue(it) += node }
        if (controller != null) controllers[node] = controller
    }

    fun remove(node: NodeId) {
        links.remove(node)?.forEach { links[it]?.remove(node) }
        controllers.remove(node)
    }

    /** The network that holds node, or null when node is none. */
    fun networkAt(node: NodeId): NexusNetwork? {
        if (node !in links) return null
        val seen = linkedSetOf(node)
        val queue = ArrayDeque(listOf(node))
        // Breadth-first walk over links; seen keeps each node once, so cycles end.
        while (queue.isNotEmpty()) links.getValue(queue.removeFirst()).forEach { if (seen.add(it)) queue.addLast(it) }
        return NexusNetwork(seen, seen.mapNotNullTo(linkedSetOf()) { controllers[it] })
    }

    /** Every network, each once. */
    fun networks(): List<NexusNetwork> {
        val seen = hashSetOf<NodeId>()
        // networkAt cannot return null for a key of links; nodes already seen in an earlier
        // network are skipped, so networks come in link insertion order.
        return links.keys.mapNotNull { node -> if (node in seen) null else networkAt(node)!!.also { seen += it.nodes } }
    }
}

package dev.caltalin.domain.network

import java.util.UUID

/** Names one node of a network. */
data class NodeId(val value: String)

/** One connected network: its identity, when it has one, and its nodes. */
data class NexusNetwork(val id: UUID?, val nodes: Set<NodeId>)

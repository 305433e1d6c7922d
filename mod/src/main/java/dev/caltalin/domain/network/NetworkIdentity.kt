package dev.caltalin.domain.network

import java.util.UUID

/** Where a network block stands, as one string (dimension and position). */
@JvmInline
value class NodeId(val value: String) {
    /**
     * Prints as the raw location string, so a NodeId reads the same in logs and text as the value
     * it wraps.
     */
    override fun toString(): String = value
}

/** Whether a network can serve its nodes. */
enum class NetworkState { ONLINE, OFFLINE }

/** What a player may do on a network. */
enum class NetworkPermission { USE, CONFIGURE }

/** How far a wireless card reaches from its network: the same area, dimension, or anywhere. */
enum class WirelessRange(val blocks: Int) {
    LOCAL(64),
    /**
     * DIMENSION and INTERDIMENSIONAL share Int.MAX_VALUE, so blocks alone does not tell these two
     * ranges apart.
     */
    DIMENSION(Int.MAX_VALUE),
    INTERDIMENSIONAL(Int.MAX_VALUE),
}

/** The outcome of a rename. */
enum class NetworkNameResult { RENAMED, UNCHANGED, INVALID, TAKEN, UNKNOWN }

/**
 * A network's lasting identity: where its controller stands, who created it, the ordinal that
 * tells apart the default names of one creator's networks, and a name the players chose.
 */
data class NetworkIdentity(
    val id: UUID,
    val location: NodeId,
    val creator: String,
    val ordinal: Int,
    val customName: String?,
    val active: Boolean,
)

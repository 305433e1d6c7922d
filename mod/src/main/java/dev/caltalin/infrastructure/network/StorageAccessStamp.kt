package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NexusNetwork
import java.util.UUID

/** Whether a terminal reaches its storage. */
enum class StorageStatus { ONLINE, OFFLINE }

/**
 * What a terminal's storage view was built from: status, the storage cores reached, the network
 * and the revision of their contents. Equal stamps mean the same storage, so a view built from one
 * can be reused.
 */
data class StorageAccessStamp(val status: StorageStatus, val cores: List<UUID>, val network: NexusNetwork?, val revision: Long = 0L)

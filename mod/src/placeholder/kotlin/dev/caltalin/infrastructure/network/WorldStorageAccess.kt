package dev.caltalin.infrastructure.network

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/**
 * Placeholder for issue 5's WorldStorageAccess: the storage of the online network at a position,
 * over the storage records of its nodes, read afresh on each call; offline without storage.
 */
class WorldStorageAccess(private val level: ServerLevel, private val position: BlockPos) {
    fun resolve(force: Boolean = false): StorageAccess {
        val topology = level.getData(NexusAttachments.topology)
        val network = topology.networkAt(position)
        if (network?.state != NetworkState.ONLINE) return StorageAccess(StorageAccessStamp(StorageStatus.OFFLINE, emptyList(), network), null)
        val records = network.nodes.mapNotNull { topology.entity(it) as? StorageOwner }.flatMap { it.storageRecords() }
        return StorageAccess(StorageAccessStamp(StorageStatus.ONLINE, records.map { it.id }, network), AggregatedStorage(records))
    }
}

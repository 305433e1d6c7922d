package dev.caltalin.infrastructure.network

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.StorageReservations
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.external.NetworkResourceAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/**
 * The storage a node at position reaches: the storage records of its online network's storage
 * owners (cores, servers and their drives) and the external stores its interfaces reach.
 */
class WorldStorageAccess(private val level: ServerLevel, private val position: BlockPos) {
    /** force reads the external stores again instead of reusing their last view. */
    fun resolve(force: Boolean = false): StorageAccess {
        val topology = level.getData(NexusAttachments.topology)
        val network = topology.networkAt(position)
        val data = CoreStorageData.get(level.server)
        // An offline network or unreadable saved data gives an offline stamp with no storage. The
        // network is still kept in the stamp.
        if (network?.state != NetworkState.ONLINE || !data.available()) {
            return StorageAccess(StorageAccessStamp(StorageStatus.OFFLINE, emptyList(), network), null)
        }
        // Nodes with no entity are dropped. A record reached through more than one owner counts
        // once, by id.
        val cores = network.nodes.mapNotNull(topology::entity).filterIsInstance<StorageOwner>().flatMap { it.storageRecords() }.distinctBy { it.id }
        val external = level.getData(NexusAttachments.externalNetworks).view(level, network, force)
        // What the network's jobs hold stays out of what the storage gives.
        val reservations = network.id?.let(data.production::findNetwork)?.reservations ?: StorageReservations()
        val storage = AggregatedStorage(cores + external.storages + external.fluids + external.capabilities, reservations)
        // Any change to the external stores or to a core ledger changes the sum and so the stamp.
        // For example, external 3 with cores at 5 and 7 gives 15.
        val revision = cores.fold(external.revision) { sum, core -> sum + core.ledger.revision }
        return StorageAccess(
            StorageAccessStamp(StorageStatus.ONLINE, cores.map { it.id }, network, revision),
            storage, NetworkResourceAccess(storage, external), AggregatedStorage(cores),
        )
    }
}

package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.application.crafting.ProductionScheduler
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/**
 * Placeholder so NexusServerAccess compiles and answers for the network at a position from the
 * topology, without machines, energy, resources or jobs; issue 6 writes the production runtime.
 */
class WorldProductionRuntime {
    fun at(level: ServerLevel, position: BlockPos): WorldProductionBinding? =
        level.getData(NexusAttachments.topology).networkAt(position)?.let { network -> network.id?.let { WorldProductionBinding(it, network.state == NetworkState.ONLINE) } }

    fun known(network: UUID): WorldProductionBinding? = null
}

class WorldProductionBinding(val networkId: UUID, val online: Boolean) {
    val machines: List<ProductionMachine> = emptyList()
    val record = Record()

    fun refresh() {}

    fun resources(): AggregatedStorage = AggregatedStorage(emptyList())

    fun productionRecords(): List<Production> = emptyList()

    class Record {
        val energy = Energy()
    }

    class Energy {
        fun stored(): Long = 0L

        fun capacity(): Long = 0L
    }

    class Production(val scheduler: ProductionScheduler)
}

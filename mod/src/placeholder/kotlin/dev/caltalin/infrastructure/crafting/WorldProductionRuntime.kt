package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.crafting.ProductionScheduler
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.infrastructure.energy.NetworkEnergy
import dev.caltalin.infrastructure.external.NetworkResourceAccess
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.event.tick.ServerTickEvent

/**
 * Placeholder until issue 6 writes production: no recipes, machines, energy or jobs. A binding only stands
 * for the network at a position and whether it is online (what the information panel and the extensions'
 * queries read), with the network's resources and an in-memory transfer buffer, so that storage deposits
 * (which pass through the buffer) run.
 */
class WorldProductionRuntime {
    private val bindings = hashMapOf<UUID, WorldProductionBinding>()

    fun at(level: ServerLevel, position: BlockPos): WorldProductionBinding? {
        val network = level.getData(NexusAttachments.topology).networkAt(position) ?: return null
        return network.id?.let { id -> bindings.getOrPut(id) { WorldProductionBinding(id, level, position) }.apply { online = network.state == NetworkState.ONLINE } }
    }

    /** The binding of a network looked up here before, or null. */
    fun known(network: UUID): WorldProductionBinding? = bindings[network]

    companion object {
        fun tick(event: ServerTickEvent.Post) {}
    }
}

class WorldProductionBinding(val networkId: UUID, private val level: ServerLevel, private val position: BlockPos) {
    class ProductionRecord(val energy: NetworkEnergy, val scheduler: ProductionScheduler)

    /** The network's own record: no energy of its own yet. */
    class NetworkRecord(val energy: NetworkEnergy)

    class ProductionAvailability {
        val revision = 0L
        val complete = true
        fun update(gameTime: Long, available: Map<ResourceKey, Long>, catalog: RecipeCatalog): Set<ResourceKey> = emptySet()
    }

    class MachineOperation(val output: ResourceKey, val ticks: Long, val duration: Long, val state: JobState)

    /** Whether the network was online when the binding was last looked up. */
    var online = false
        internal set
    private val buffer = CoreRecord(UUID.randomUUID(), mapOf(ResourceTypeId.ITEM to Long.MAX_VALUE, ResourceTypeId.FLUID to Long.MAX_VALUE)) {}
    val record = NetworkRecord(NetworkEnergy(emptyList(), level))
    val machineRevision = 0L
    val productionAvailability = ProductionAvailability()
    val catalog = RecipeCatalog(emptyList())
    val machines: List<ProductionMachine> = emptyList()

    fun refresh() {}
    fun productionRecords(): List<ProductionRecord> = emptyList()
    fun resources(): NetworkResourceAccess? = WorldStorageAccess(level, position).resolve().resources
    fun buffers(): List<CoreRecord> = listOf(buffer)
    fun machineLocation(id: UUID): CoreLocation? = null
    fun physicalMachinePosition(id: UUID): BlockPos? = null
    fun machineOperation(machine: UUID): MachineOperation? = null
}

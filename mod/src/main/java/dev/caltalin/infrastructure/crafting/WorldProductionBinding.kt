package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.NexusEvent
import dev.caltalin.api.PublicJob
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.application.crafting.ExternalProduction
import dev.caltalin.application.crafting.ProductionScheduler
import dev.caltalin.application.crafting.publicJob
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.application.storage.StorageReservations
import dev.caltalin.domain.crafting.PlanningInventory
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.energy.NetworkEnergy
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.external.NetworkResourceAccess
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.machine.PhysicalItemProduction
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A network's production as a level sees it from the node it was last looked up from: its machines
 * (installed in hosts, industrial machines, and machines its interfaces reach), the recipes they can
 * run, its jobs and the storage those draw on. Each tick it reads its network again and, while the
 * network is online and gives the energy its running jobs draw, runs its jobs.
 */
class WorldProductionBinding internal constructor(val networkId: UUID, private val level: ServerLevel, private var position: BlockPos) {
    /**
     * A network's production while the server runs, kept with the saved data by network: the transfer
     * buffer deposits pass through (saved with it), what its jobs hold in storage, its scheduler, each
     * job's plan, the jobs an operator freed from recovery, and the network's energy as last read.
     * Its jobs, their plans and what they hold are saved with it and taken back when it is made again.
     */
    class ProductionRecord internal constructor(val transferBuffer: CoreRecord, binding: WorldProductionBinding) {
        val reservations = StorageReservations()
        /**
         * Storage is resolved anew on every use, through the binding that created this record. A
         * record keeps that binding even when later looked up from another.
         */
        internal val inventory = ConnectedProductionInventory { binding.storage(reservations) }
        internal val plans = hashMapOf<UUID, PlanningInventory>()
        internal val freed = hashSetOf<UUID>()
        /**
         * Starts at -1 so the first tick always runs. Set to the server's tick count, it stops the
         * scheduler running twice in one server tick when several bindings share the record.
         */
        internal var ticked = -1
        var energy = NetworkEnergy(emptyList(), binding.level)
            internal set
        /**
         * Machines are read from the binding on each call, so the scheduler always sees the latest
         * refresh.
         */
        val scheduler = ProductionScheduler(inventory, { binding.machines }, binding.physical(this)) { DURATION }
    }

    /**
     * The products the network can make at least one of from what is available. The plans are made
     * again when the stock or the catalogue changed, at most every 10 ticks; complete tells whether
     * they are those of the current stock.
     */
    class ProductionAvailability internal constructor(private val products: () -> Set<ResourceKey>) {
        var revision = 0L
            private set
        private var feasible = emptySet<ResourceKey>()
        private var current: Pair<Map<ResourceKey, Long>, RecipeCatalog>? = null
        private var planned: Pair<Map<ResourceKey, Long>, RecipeCatalog>? = null
        /**
         * Starts at the lowest value so the first update plans at once.
         */
        private var next = Long.MIN_VALUE
        val complete get() = current == planned

        fun update(gameTime: Long, available: Map<ResourceKey, Long>, catalog: RecipeCatalog): Set<ResourceKey> {
            current = available to catalog
            // Plans again only when stock or catalogue differ from the last plan and at least 10
            // ticks have passed. Example: a change at tick 100 is planned then, with next at 110;
            // a change at 105 waits until 110.
            if (current != planned && gameTime >= next) {
                // Each product is tried for a single unit against the whole stock with a new
                // planner.
                val made = products().filterTo(linkedSetOf()) { ProductionPlanner().plan(ResourceStack(it, 1L), available, catalog) is ProductionPlanner.Result.Planned }
                // Revision changes only when the feasible set differs, not on every replan.
                if (made != feasible) revision++
                feasible = made
                planned = current
                next = gameTime + 10L
            }
            return feasible
        }
    }

    /** What a machine runs now: the output, its progress and its state. */
    class MachineOperation(val output: ResourceKey, val ticks: Long, val duration: Long, val state: JobState)

    private class Machine(val machine: ProductionMachine, val item: ItemStack, val location: CoreLocation, val physical: NativePhysicalMachine?)

    var online = false
        private set
    private var entries = emptyList<Machine>()
    val machines: List<ProductionMachine> get() = entries.map { it.machine }
    /** Changes whenever the machines, and with them the catalogue, change. */
    var machineRevision = 0L
        private set
    var catalog = RecipeCatalog(emptyList())
        private set
    /** Everything the catalogue produces. */
    var products: Set<ResourceKey> = emptySet()
        private set
    /** What the network's powered servers compute. */
    var compute = 0L
        private set
    private var catalogRevision = -1L
    private var storageRevision: Long? = null
    private var jobs = emptyMap<UUID, PublicJob>()
    val productionAvailability = ProductionAvailability { products }

    /**
     * Null while the saved data is unavailable. The first lookup creates the record and takes its
     * saved jobs once, removing them from saved.
     */
    val record: ProductionRecord?
        get() = CoreStorageData.get(level.server).takeIf { it.available() }?.production?.let { production ->
            production.networks.getOrPut(networkId) {
                ProductionRecord(production.buffer(networkId), this).apply {
                    production.saved.remove(networkId)?.let { read(it, ResourceNbtCodec(ItemResourceCodec(level.registryAccess()))) }
                }
            }
        }

    /** From now on the network is read from position, where it was just found online or not. */
    internal fun locate(position: BlockPos, online: Boolean) {
        this.position = position
        this.online = online
    }

    fun refresh() {
        val topology = level.getData(NexusAttachments.topology)
        // A different network at position counts as none: the binding goes offline and finds no
        // nodes.
        val network = topology.networkAt(position)?.takeIf { it.id == networkId }
        online = network?.state == NetworkState.ONLINE
        val codec = ItemResourceCodec(level.registryAccess())
        // Offline means no nodes, so compute is 0, there are no machines, and energy is read from
        // nothing.
        val nodes = if (network == null || !online) emptyList() else network.nodes.mapNotNull(topology::entity)
        compute = nodes.filterIsInstance<ServerBlockEntity>().mapNotNull { it.record() }.filter { it.powered }.sumOf { it.specification().compute }
        val next = if (nodes.isEmpty()) emptyList() else buildList {
            // Owners sharing one machine record id contribute their machines only once.
            nodes.filterIsInstance<MachineOwner>().distinctBy { it.machineRecord()?.id }.forEach { owner ->
                val entity = owner as BlockEntity
                val location = CoreLocation.at(entity.level!!, entity.blockPos)
                if (owner is IndustrialMachineBlockEntity) add(Machine(owner.productionMachine(), ItemStack(entity.blockState.block), location, null))
                else owner.machineRecord()?.machines().orEmpty().forEach { installed ->
                    NexusExtensions.registry.machine(installed.id, installed.item)?.let { add(Machine(it, codec.stack(installed.item), location, null)) }
                }
            }
            // Machines the interfaces reach keep their physical machine, which marks them as
            // running in the world.
            resources()?.external?.machines.orEmpty().forEach {
                add(Machine(it.machine, ItemStack(it.entity.blockState.block), CoreLocation.at(it.level, it.entity.blockPos), it))
            }
        }
        val recipes = level.server.overworld().getData(NexusAttachments.recipesCatalog)
        // Machine lists are compared by equality. Only a real change posts MachinesChanged.
        val changed = next.map { it.machine } != machines
        if (changed) level.server.overworld().getData(NexusAttachments.api).enqueue(NexusEvent.MachinesChanged(networkId))
        // The catalogue is rebuilt when the machines change or the world's recipe catalogue has a
        // new revision.
        if (changed || recipes.revision != catalogRevision) {
            machineRevision++
            catalogRevision = recipes.revision
            // The extensions' recipe sources offer theirs beside the world's recipes.
            val capabilities = next.flatMapTo(hashSetOf()) { it.machine.capabilities }
            val offers = recipes.recipes(capabilities) + NexusExtensions.registry.recipes(capabilities)
            catalog = RecipeCatalog(offers)
            products = offers.flatMapTo(linkedSetOf()) { it.outputs.keys }
        }
        entries = next
        // Reading record here also creates it for the network if missing.
        record?.energy = NetworkEnergy.of(nodes, level)
    }

    /**
     * Runs the network's jobs once a server tick. The operations running on machines installed in the
     * network draw their energy first (a cooking's energy over its duration); without it every job waits.
     */
    internal fun tick() {
        refresh()
        val record = record ?: return
        // Marked dirty every tick while any job exists, so job progress is saved.
        if (record.scheduler.views().isNotEmpty()) CoreStorageData.get(level.server).setDirty()
        // Offline, or already ticked this server tick, skips the jobs. Refresh and the dirty mark
        // still happen.
        if (!online || record.ticked == level.server.tickCount) return
        record.ticked = level.server.tickCount
        // Only machines installed in the network draw energy; machines in the world have none to
        // draw.
        val installed = entries.filter { it.physical == null }.mapTo(hashSetOf()) { it.machine.id }
        val running = record.scheduler.operations().count { it.machine in installed && it.ticket != null }
        // Example: 3 running operations at 2000 energy over 20 ticks draw 300 per tick. Integer
        // division makes 1 operation at 10 draw 0. toIntExact throws if the draw does not fit an
        // Int.
        val draw = Math.toIntExact(running * NexusServerConfig.vanillaCookingEnergy.get() / DURATION)
        // All or nothing: the draw is simulated first, and jobs only run when all of it is there.
        // A draw of 0 always runs.
        if (draw <= 0 || record.energy.extract(draw, true) >= draw) {
            record.energy.extract(draw, false)
            record.scheduler.tick()
        }
        observe(record)
    }

    /** Tells the extensions' observers when the network's stored resources or any of its jobs changed since the last tick. */
    private fun observe(record: ProductionRecord) {
        val api = level.server.overworld().getData(NexusAttachments.api)
        // The first call only records the revision and posts no event.
        val revision = WorldStorageAccess(level, position).resolve().stamp.revision
        if (storageRevision != null && revision != storageRevision) api.enqueue(NexusEvent.ResourcesChanged(networkId))
        storageRevision = revision
        val current = record.scheduler.views().map { it.publicJob() }.associateBy { it.id }
        // An event is posted for each job that is new or differs from the last tick's view. A job
        // that disappeared posts none.
        current.values.filter { jobs[it.id] != it }.forEach { api.enqueue(NexusEvent.JobChanged(networkId, it)) }
        jobs = current
    }

    fun productionRecords(): List<ProductionRecord> = listOfNotNull(record)

    fun resources(): NetworkResourceAccess? = WorldStorageAccess(level, position).resolve().resources

    /**
     * Asking for the buffer creates it if the network has none yet.
     */
    fun buffers(): List<CoreRecord> = listOf(CoreStorageData.get(level.server).production.buffer(networkId))

    fun machineLocation(id: UUID): CoreLocation? = entries.firstOrNull { it.machine.id == id }?.location

    fun physicalMachinePosition(id: UUID): BlockPos? = physicalMachine(id)?.entity?.blockPos

    internal fun physicalMachine(id: UUID): NativePhysicalMachine? = entries.firstOrNull { it.machine.id == id }?.physical

    /** The item a machine was made from, or is. */
    fun machineItem(id: UUID): ItemStack = entries.firstOrNull { it.machine.id == id }?.item ?: ItemStack.EMPTY

    /** The operation a machine runs; a machine in the world takes its own time, given as 0. */
    fun machineOperation(machine: UUID): MachineOperation? = record?.scheduler?.operations()?.firstOrNull { it.machine == machine }?.let {
        // The first output key stands for the operation. Machines in the world report duration 0.
        MachineOperation(it.recipe.outputs.keys.first(), it.ticks.toLong(), if (physicalMachine(machine) == null) DURATION.toLong() else 0L, it.state)
    }

    private fun storage(reservations: StorageReservations): AggregatedStorage =
        WorldStorageAccess(level, position).resolve().storage ?: AggregatedStorage(emptyList(), reservations)

    /** Physical operations, except those of jobs an operator freed: these let go of their machine's claim and end. */
    private fun physical(record: ProductionRecord): ExternalProduction {
        val production = PhysicalItemProduction(level, record.inventory, find = ::physicalMachine)
        // The freed set is checked on every advance, so freeing takes effect on an operation's
        // next advance.
        return ExternalProduction { operation -> if (operation.job in record.freed) free(operation) else production.advance(operation) }
    }

    private fun free(operation: ExternalOperation): JobState {
        // The lane is only released when its work matches this operation.
        physicalMachine(operation.machine)?.forLane(operation.lane)
            ?.takeIf { it.matches(operation) }?.release(operation)
        // The operation gives back what it still held and ends cancelled.
        operation.returned()
        return JobState.CANCELLED
    }

    internal companion object {
        /** Ticks one operation of a machine in the network takes. */
        const val DURATION = 20
    }
}

package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.crafting.write
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.network.NetworkIdentityData
import java.util.UUID
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData

/**
 * The saved state of every network of the world: network identities, and the storage, energy,
 * server and machine host records with the location of the block that claims each one, and each
 * network's production (its jobs and what they hold).
 */
class CoreStorageData private constructor(private val available: Boolean) : SavedData() {
    internal val identities = NetworkIdentityData(::setDirty)
    /**
     * Every record table reports its changes through setDirty, so an edit in any table marks the
     * whole file for saving.
     */
    private val cores = RecordClaims<CoreRecord>(::setDirty)
    val energy = Energy()
    val hardware = Hardware()
    val production = Production()

    /** False when the saved file could not be read; the data then neither serves records nor saves over the file. */
    fun available(): Boolean = available

    fun create(owner: CoreLocation, capacities: Map<ResourceTypeId, Long>): CoreRecord =
        cores.add(CoreRecord(UUID.randomUUID(), capacities, ::setDirty), owner)

    fun claim(id: UUID, owner: CoreLocation): CoreRecord? = cores.claim(id, owner)

    fun owned(id: UUID, owner: CoreLocation): CoreRecord? = cores.owned(id, owner)

    fun release(id: UUID, owner: CoreLocation) = cores.release(id, owner)

    internal val coreClaims get() = cores

    /** The last boundary receipt each owner's transfer left in this data; see WorldBoundaryService. */
    internal val receipts = linkedMapOf<BoundaryOwner, UUID>()

    /**
     * Energy records, created, claimed and released the same way as cores.
     */
    inner class Energy {
        private val records = RecordClaims<EnergyRecord>(::setDirty)

        fun create(owner: CoreLocation, capacity: Long): EnergyRecord = records.add(EnergyRecord(UUID.randomUUID(), capacity, ::setDirty), owner)

        fun claim(id: UUID, owner: CoreLocation): EnergyRecord? = records.claim(id, owner)

        fun owned(id: UUID, owner: CoreLocation): EnergyRecord? = records.owned(id, owner)

        fun release(id: UUID, owner: CoreLocation) = records.release(id, owner)

        internal val claims get() = records
    }

    inner class Hardware {
        private val records = RecordClaims<ServerRecord>(::setDirty)

        /** True when the id is the machine host of a server record. */
        fun containsHost(id: UUID): Boolean = records.all.any { it.machines.id == id }

        /** A server record for the network, with a storage core and an energy buffer sized by the server config. */
        fun create(networkId: UUID, owner: CoreLocation): ServerRecord = records.add(
            ServerRecord(
                UUID.randomUUID(),
                networkId,
                CoreRecord(
                    UUID.randomUUID(),
                    mapOf(ResourceTypeId.ITEM to NexusServerConfig.coreCapacity.get(), ResourceTypeId.FLUID to NexusServerConfig.fluidCapacity.get()),
                    ::setDirty,
                ),
                MachineHostRecord(UUID.randomUUID(), ::setDirty),
                EnergyRecord(UUID.randomUUID(), NexusServerConfig.energyCapacity.get(), ::setDirty),
                ::setDirty,
                cores::find,
            ),
            owner,
        )

        fun claim(id: UUID, owner: CoreLocation): ServerRecord? = records.claim(id, owner)

        fun owned(id: UUID, owner: CoreLocation): ServerRecord? = records.owned(id, owner)

        fun release(id: UUID, owner: CoreLocation) = records.release(id, owner)

        internal val claims get() = records
    }

    /**
     * Machine hosts, the transfer buffers, and each network's production, both while bound and as
     * last saved.
     */
    inner class Production {
        private val hosts = RecordClaims<MachineHostRecord>(::setDirty)

        fun createHost(owner: CoreLocation): MachineHostRecord = hosts.add(MachineHostRecord(UUID.randomUUID(), ::setDirty), owner)

        fun findHost(id: UUID): MachineHostRecord? = hosts.find(id)

        fun claimHost(id: UUID, owner: CoreLocation): MachineHostRecord? = hosts.claim(id, owner)

        fun ownedHost(id: UUID, owner: CoreLocation): MachineHostRecord? = hosts.owned(id, owner)

        fun releaseHost(id: UUID, owner: CoreLocation) = hosts.release(id, owner)

        internal val claims get() = hosts

        /** Each network's transfer buffer (its id the network's), which deposits pass through. */
        internal val buffers = linkedMapOf<UUID, CoreRecord>()

        /** Each network's production while the server runs. */
        internal val networks = hashMapOf<UUID, WorldProductionBinding.ProductionRecord>()

        /** Each network's production as last saved, until its binding takes it back. */
        internal val saved = hashMapOf<UUID, CompoundTag>()

        /**
         * Only networks bound while the server runs are found here. A network still held only in
         * saved gives null.
         */
        fun findNetwork(networkId: UUID): WorldProductionBinding.ProductionRecord? = networks[networkId]

        /** The network's transfer buffer, made on first use; it takes any amount of items, fluids and the extensions' types. */
        fun buffer(networkId: UUID): CoreRecord = buffers.getOrPut(networkId) {
            // ITEM and FLUID come last in the sum, so they replace any extension entry of the same
            // type. Every capacity is Long.MAX_VALUE.
            val capacities = NexusExtensions.registry.storageCapacities().mapValues { Long.MAX_VALUE }
            // The buffer's id is the network id, which load uses to key it again. setDirty makes
            // sure a new buffer is saved.
            CoreRecord(networkId, capacities + mapOf(ResourceTypeId.ITEM to Long.MAX_VALUE, ResourceTypeId.FLUID to Long.MAX_VALUE), ::setDirty).also { setDirty() }
        }
    }

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag = tag.apply {
        // load accepts only version 1, so any change to this layout needs the number changed in
        // both places.
        putInt("version", 1)
        put("identities", identities.write())
        put("cores", cores.write(CoreRecord::write))
        put("energy", energy.claims.write(EnergyRecord::write))
        put("servers", hardware.claims.write(ServerRecord::write))
        put("hosts", production.claims.write(MachineHostRecord::write))
        put("buffers", ListTag().apply { production.buffers.values.forEach { add(it.write()) } })
        // Item keys need the world's registries to encode.
        val keys = ResourceNbtCodec(ItemResourceCodec(registries))
        // Networks not yet taken back are written as loaded, followed by the bound networks
        // written afresh.
        put("production", ListTag().apply { production.saved.values.forEach(::add); production.networks.values.forEach { add(it.write(keys)) } })
        put("receipts", ListTag().apply {
            // Each receipt is stored with its owner's kind and identity, which load uses to
            // rebuild the owner.
            receipts.forEach { (owner, receipt) -> add(CompoundTag().apply { putString("kind", owner.kind); putString("identity", owner.identity); putUUID("receipt", receipt) }) }
        })
    }

    override fun setDirty(dirty: Boolean) {
        // Unavailable data never becomes dirty, so it is never written over the file it failed to
        // read.
        super.setDirty(dirty && available)
    }

    companion object {
        private const val NAME = "nexus_storage"
        /**
         * Data made fresh is available. Data read from the file goes through load.
         */
        private val factory = Factory({ CoreStorageData(true) }, ::load)

        /**
         * Keeping the data in the overworld's storage gives one instance for every dimension.
         */
        fun get(server: MinecraftServer): CoreStorageData = server.overworld().dataStorage.computeIfAbsent(factory, NAME)

        /** A file that cannot be read gives unavailable data, so no record is served from or saved over it. */
        private fun load(tag: CompoundTag, registries: HolderLookup.Provider): CoreStorageData = try {
            // Any RuntimeException while reading, including a version other than 1, gives
            // unavailable data instead of partial data.
            CoreStorageData(true).apply {
                require(tag.getInt("version") == 1)
                identities.read(tag.getCompound("identities"))
                cores.read(tag.getList("cores", Tag.TAG_COMPOUND.toInt())) { CoreRecord.read(it, ::setDirty) }
                energy.claims.read(tag.getList("energy", Tag.TAG_COMPOUND.toInt())) { EnergyRecord.read(it, ::setDirty) }
                hardware.claims.read(tag.getList("servers", Tag.TAG_COMPOUND.toInt())) { ServerRecord.read(it, ::setDirty, cores::find) }
                production.claims.read(tag.getList("hosts", Tag.TAG_COMPOUND.toInt())) { MachineHostRecord.read(it, ::setDirty) }
                // Each buffer is keyed by its own id, which is its network's id.
                tag.getList("buffers", Tag.TAG_COMPOUND.toInt()).forEach { CoreRecord.read(it as CompoundTag, ::setDirty).let { buffer -> production.buffers[buffer.id] = buffer } }
                // Production stays as raw tags keyed by the network id in each tag. A later tag
                // for the same network replaces an earlier one.
                tag.getList("production", Tag.TAG_COMPOUND.toInt()).forEach { production.saved[(it as CompoundTag).getUUID("network")] = it }
                tag.getList("receipts", Tag.TAG_COMPOUND.toInt()).forEach {
                    val entry = it as CompoundTag
                    receipts[BoundaryOwner(entry.getString("kind"), entry.getString("identity"))] = entry.getUUID("receipt")
                }
            }
        } catch (exception: RuntimeException) {
            CoreStorageData(false)
        }
    }
}

package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.energy.NetworkEnergy
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.BlockState
import net.neoforged.neoforge.energy.IEnergyStorage

/** The controller's block entity; its networkId is the identity it gives its network. */
class NetworkControllerBlockEntity(position: BlockPos, state: BlockState) : NexusNodeBlockEntity(position, state, NexusBlockEntities.node.get()) {
    /**
     * One object serves every face; see capability().
     */
    private val energy = object : IEnergyStorage {
        private fun network() = (level as? ServerLevel)?.let { NetworkEnergy.at(it, blockPos) }

        // The rate is read on each call, so config changes apply at once.
        private fun rate() = NexusServerConfig.energyTransfer.get().toInt()

        override fun receiveEnergy(toReceive: Int, simulate: Boolean) = network()?.receive(minOf(toReceive, rate()), simulate) ?: 0

        override fun extractEnergy(toExtract: Int, simulate: Boolean) = network()?.extract(minOf(toExtract, rate()), simulate) ?: 0

        // Stored energy is a Long but IEnergyStorage reports an Int. For example, 5,000,000,000
        // stored reads as Int.MAX_VALUE.
        override fun getEnergyStored() = minOf(network()?.stored() ?: 0L, Int.MAX_VALUE.toLong()).toInt()

        override fun getMaxEnergyStored() = minOf(network()?.capacity() ?: 0L, Int.MAX_VALUE.toLong()).toInt()

        override fun canExtract() = network() != null

        override fun canReceive() = network() != null
    }

    /**
     * The network's energy, the same on every face: what a neighbour puts in or draws goes to or
     * comes from the records of the network that holds the controller, capped per call at the
     * configured transfer rate; with no online network it takes and gives nothing.
     */
    fun capability(face: Direction?): IEnergyStorage? = energy

    /** Registers a new identity for creator's network at this controller and links the controller as its holder. */
    internal fun create(creator: String) {
        val world = level as? ServerLevel ?: return
        val id = UUID.randomUUID()
        // The id is set before the identity is registered and the controller joins, so the join
        // already sees its own identity.
        networkId = id
        CoreStorageData.get(world.server).identities.register(id, NetworkFabric.nodeId(CoreLocation.at(world, blockPos)), creator)
        NetworkFabric.of(world).join(this)
    }

    /** The identity stays known, with its name, but inactive. */
    internal fun retire() {
        val world = level as? ServerLevel ?: return
        val id = networkId ?: return
        // The entity keeps its networkId; only the stored identity becomes inactive.
        CoreStorageData.get(world.server).identities.retire(id, NetworkFabric.nodeId(CoreLocation.at(world, blockPos)))
    }
}

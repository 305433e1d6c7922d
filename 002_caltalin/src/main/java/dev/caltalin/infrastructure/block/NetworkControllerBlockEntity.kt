package dev.caltalin.infrastructure.block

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
    /** The network's energy as seen from a face. */
    fun capability(face: Direction?): IEnergyStorage? = throw NotImplementedError("the network's energy balance on the controller's faces (issue 7)")

    /** Registers a new identity for creator's network at this controller and links the controller as its holder. */
    internal fun create(creator: String) {
        val world = level as? ServerLevel ?: return
        val id = UUID.randomUUID()
        networkId = id
        CoreStorageData.get(world.server).identities.register(id, NetworkFabric.nodeId(CoreLocation.at(world, blockPos)), creator)
        NetworkFabric.of(world).join(this)
    }

    /** The identity stays known, with its name, but inactive. */
    internal fun retire() {
        val world = level as? ServerLevel ?: return
        val id = networkId ?: return
        CoreStorageData.get(world.server).identities.retire(id, NetworkFabric.nodeId(CoreLocation.at(world, blockPos)))
    }
}

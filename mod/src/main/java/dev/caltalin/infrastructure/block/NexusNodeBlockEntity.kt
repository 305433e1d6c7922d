package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.wireless.WirelessSockets
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState

/**
 * A node's block entity: it joins the network fabric while loaded, remembers the identity of the
 * network it was last online in, and holds its wireless card.
 */
open class NexusNodeBlockEntity(position: BlockPos, state: BlockState, type: BlockEntityType<*>) : BlockEntity(type, position, state) {
    val role: NodeRole get() = (blockState.block as NexusNodeBlock).role

    /** Why this node does not serve its network, or null. */
    var nodeProblem: String? = null
        private set

    /** The network this node was last online in; a controller's own identity. */
    var networkId: UUID? = null
        internal set(value) {
            // The node is marked changed only when the id actually differs.
            if (field != value) {
                field = value
                setChanged()
            }
        }

    internal var wireless: WirelessSockets.Link? = null
        set(value) {
            // Setting the card always marks the node changed, even to the same value.
            field = value
            setChanged()
        }

    fun rejectNode(message: String) {
        nodeProblem = message
    }

    /** Makes id (a server record's) an alias of this node's network identity, once. */
    fun bindNetworkIdentity(id: UUID) {
        val network = networkId ?: return
        val world = level as? ServerLevel ?: return
        // This does nothing while the node has no network id or is not on the server.
        CoreStorageData.get(world.server).identities.adoptLegacyAnchor(id, network)
    }

    override fun onLoad() {
        super.onLoad()
        (level as? ServerLevel)?.let {
            // The node joins on every load, and production at this position resumes.
            NetworkFabric.of(it).join(this)
            it.getData(NexusAttachments.production).resume(it, blockPos)
        }
    }

    override fun setRemoved() {
        (level as? ServerLevel)?.let { NetworkFabric.of(it).leave(this) }
        super.setRemoved()
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        networkId?.let { tag.putUUID("networkId", it) }
        wireless?.let { tag.put("wireless", it.write()) }
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // An absent key clears the id, so loading replaces any earlier value.
        networkId = if (tag.hasUUID("networkId")) tag.getUUID("networkId") else null
        wireless = if (tag.contains("wireless")) WirelessSockets.Link.read(tag.getCompound("wireless")) else null
    }
}

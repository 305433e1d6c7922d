package dev.caltalin.infrastructure.crafting

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/** Placeholder with what the information panel reads (issue 10): the network at a position and whether it is online; issue 6's production runtime replaces it. */
class WorldProductionRuntime {
    fun at(level: ServerLevel, position: BlockPos): WorldProductionBinding? {
        val network = level.getData(NexusAttachments.topology).networkAt(position) ?: return null
        return network.id?.let { WorldProductionBinding(it, network.state == NetworkState.ONLINE) }
    }
}

/** Placeholder: a network's production binding, only its id and whether it is online (issue 6). */
class WorldProductionBinding(val networkId: UUID, val online: Boolean)

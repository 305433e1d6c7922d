package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.state.BlockState

/**
 * Placement-time enforcement of the single-network rule: a position that
 * would touch more networks than allowed is refused before the block exists.
 */
object NetworkAdmission {

    /**
     * Whether [state] may be placed at the context's position.
     * A controller is refused if it touches even one network: it owns its own
     * and cannot join another. On refusal the player's inventory is resynced
     * and notified.
     */
    fun permits(context: BlockPlaceContext, state: BlockState, controller: Boolean): Boolean {
        val level = context.level
        // Client-side placement is always permitted here; only the server has the fabric to
        // decide.
        if (level !is ServerLevel) return true
        // A controller may touch 0 networks, anything else at most 1; e.g. neighbours resolving to
        // two identities give size 2 and refuse both.
        val allowed = identities(level, context.clickedPos, state).size <= (if (controller) 0 else 1)
        if (!allowed) {
            (context.player as? ServerPlayer)?.let { player ->
                player.inventoryMenu.sendAllDataToRemote()
                NetworkNoticePayload.mergeRefused(player)
            }
        }
        return allowed
    }

    /**
     * Whether placing [state] at [position] would touch more than one network.
     */
    fun conflicts(level: ServerLevel, position: BlockPos, state: BlockState): Boolean {
        return identities(level, position, state).size > 1
    }

    private fun identities(level: ServerLevel, position: BlockPos, state: BlockState): Set<UUID> {
        // The fabric lives on the overworld, so identities from every dimension are read from one
        // store.
        val fabric = level.server.overworld().getData(NexusAttachments.networkFabric)
        // Duplicates across faces collapse in the set, so one network touched on several sides
        // counts once.
        return Direction.entries.flatMap { direction ->
            val neighbour = position.relative(direction)
            // Unloaded neighbours contribute nothing rather than forcing a chunk load.
            if (!level.hasChunkAt(neighbour)) return@flatMap emptySet<UUID>()
            val connects = NexusConnections.connects(
                position, state, direction, level.getBlockState(neighbour),
            )
            if (connects) fabric.identitiesAt(NetworkFabric.nodeId(CoreLocation.at(level, neighbour)))
            else emptySet<UUID>()
        }.toSet()
    }
}

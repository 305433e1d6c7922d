package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.persistence.CoreStorageData
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

/**
 * What a player may do with a network block: anyone may use it, and only the player who created
 * its network may configure it. A block that was never online in a known network belongs to no
 * one, so anyone may configure it.
 */
object NetworkAuthorization {
    /**
     * USE is always granted. For any other permission, a block with no network id, no running
     * server or an identity that is not found is allowed; otherwise only a player whose name
     * equals the creator.
     */
    fun permits(player: Player, level: Level, position: BlockPos, permission: NetworkPermission = NetworkPermission.USE): Boolean {
        if (permission == NetworkPermission.USE) return true
        val network = (level.getBlockEntity(position) as? NexusNodeBlockEntity)?.networkId ?: return true
        val identity = level.server?.let { CoreStorageData.get(it).identities.find(network) } ?: return true
        return identity.creator == player.name.string
    }
}

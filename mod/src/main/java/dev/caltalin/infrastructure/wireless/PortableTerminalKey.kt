package dev.caltalin.infrastructure.wireless

import dev.caltalin.infrastructure.network.NetworkFabric
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A portable terminal open from inventory slot: it is valid while that slot still holds the
 * terminal paired to the same network, and that network's controller is loaded and in reach.
 */
class PortableTerminalKey(val slot: Int, private val link: WirelessSockets.Link) {
    /** The controller of the paired network, when it is loaded; its level is the terminal's. */
    fun controller(player: ServerPlayer): BlockEntity? = link.identity(player.server)?.let { NetworkFabric.of(player.serverLevel()).entity(it.location) }

    fun valid(player: ServerPlayer): Boolean {
        val stack = player.inventory.getItem(slot)
        // The slot is checked again on each call, so a moved, swapped or re-paired terminal makes
        // the key invalid.
        if (stack.item !is PortableTerminalItem || WirelessCardItem.link(stack) != link) return false
        val controller = controller(player) ?: return false
        return link.reaches(player.level(), controller.level) {
            // Squared distance to the controller block's centre, hence the +0.5 on each axis.
            player.distanceToSqr(controller.blockPos.x + 0.5, controller.blockPos.y + 0.5, controller.blockPos.z + 0.5)
        }
    }

    companion object {
        /** The key of the paired portable terminal in the player's slot, or null. */
        fun of(player: ServerPlayer, slot: Int): PortableTerminalKey? {
            val stack = player.inventory.getItem(slot)
            if (stack.item !is PortableTerminalItem) return null
            // An unpaired terminal gives null.
            return WirelessCardItem.link(stack)?.let { PortableTerminalKey(slot, it) }
        }
    }
}

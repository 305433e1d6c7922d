package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.wireless.PortableTerminalKey
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block

/**
 * Opens the menu of the block at position for a player: a monitoring wall's root its monitoring
 * menu, a node the terminal. Says which views a node's terminal offers: a terminal all of them, a
 * server its servers and network, an external interface its network view, a storage or energy
 * node the network view with its own readouts, a capability storage its machines, any other
 * device its own view.
 */
object NexusMenuAccess {
    fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
        if (player is ServerPlayer) {
            // Only a monitoring block entity opens the monitoring menu; any other block at
            // position opens the terminal.
            if (level.getBlockEntity(position) is MonitoringBlockEntity) openMonitoring(player, position)
            else open(player, position, null)
        }
        return InteractionResult.sidedSuccess(level.isClientSide)
    }

    /** Opens the terminal at position on a machine of its network. */
    fun openMachine(level: ServerLevel, position: BlockPos, machine: BlockPos, player: ServerPlayer) = open(player, position, machine)

    /** Opens the network's terminal from a portable terminal, anchored at the network's controller. */
    fun openPortable(player: ServerPlayer, key: PortableTerminalKey) = key.controller(player)?.let { open(player, it.blockPos, null, key) }

    /**
     * The first offered mode: a terminal gets the first TerminalMode entry, and a server gets
     * SERVERS.
     */
    fun initialMode(block: Block): TerminalMode = modes(block).first()

    /**
     * A block that is not a node block falls through to the device view alone.
     */
    fun modes(block: Block): Collection<TerminalMode> = when ((block as? NexusNodeBlock)?.role) {
        NodeRole.TERMINAL -> TerminalMode.entries
        NodeRole.SERVER -> listOf(TerminalMode.SERVERS, TerminalMode.NETWORK, TerminalMode.HOST)
        NodeRole.EXTERNAL_INTERFACE, NodeRole.STORAGE, NodeRole.ENERGY -> listOf(TerminalMode.NETWORK)
        NodeRole.CAPABILITY_STORAGE -> listOf(TerminalMode.MACHINES, TerminalMode.DEVICE)
        else -> listOf(TerminalMode.DEVICE)
    }

    /** True while remote is a node of the same network as position. */
    fun connected(level: Level, position: BlockPos, remote: BlockPos): Boolean {
        val topology = (level as? ServerLevel)?.getData(NexusAttachments.topology) ?: return false
        // A position in no network is never connected, not even to another unnetworked position.
        return topology.networkAt(position)?.let { it == topology.networkAt(remote) } == true
    }

    /** A monitoring wall's root opens its monitoring menu, whose client copy reads the position. */
    private fun openMonitoring(player: ServerPlayer, position: BlockPos) {
        player.openMenu(SimpleMenuProvider({ id, inventory, _ -> MonitoringMenu(id, inventory, position) }, Component.translatable("block.nexus_storage.monitoring_screen"))) {
            it.writeBlockPos(position)
        }
    }

    private fun open(player: ServerPlayer, position: BlockPos, remote: BlockPos?, portable: PortableTerminalKey? = null) {
        // A fresh session per opening lets stale payloads from earlier menus be told apart.
        val session = UUID.randomUUID()
        player.openMenu(
            SimpleMenuProvider({ id, inventory, _ -> NexusTerminalMenu(id, inventory, position, session, remote, portable) }, Component.translatable("block.nexus_storage.terminal")),
        ) { buffer ->
            // The client reads these in this order: position, session, then the remote device if any.
            buffer.writeBlockPos(position)
            buffer.writeUUID(session)
            // The flag tells the reader whether a remote position follows.
            buffer.writeBoolean(remote != null)
            remote?.let(buffer::writeBlockPos)
        }
    }
}

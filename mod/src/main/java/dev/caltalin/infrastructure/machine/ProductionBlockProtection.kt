/*
 * Stops players and explosions from breaking or using machine and storage blocks while they are
 * busy or held by a physical machine operation. All three event handlers defer to reason. reason
 * walks from any structure cell to its root and returns a short key saying why the block is held.
 * The same key is the suffix of the translation key shown to the player, and null means the block
 * may be changed.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.StructureLayout
import dev.caltalin.infrastructure.persistence.CoreStorageData

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.common.util.TriState
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import net.neoforged.neoforge.event.level.BlockEvent
import net.neoforged.neoforge.event.level.ExplosionEvent

object ProductionBlockProtection {
    fun interacting(event: PlayerInteractEvent.RightClickBlock) {
        val level = event.level as? ServerLevel ?: return
        // Only item use is denied below, so empty-handed clicks still reach the block.
        if (event.itemStack.isEmpty) return
        if (!NativePhysicalMachine.ownsOperation(LoadedBlockAccess.entity(level, event.pos))) return

        event.useItem = TriState.FALSE
        if (event.entity.isShiftKeyDown) {
            event.entity.displayClientMessage(
                Component.translatable("gui.nexus_storage.protection.physical_owner"),
                true,
            )
        }
    }

    fun breaking(event: BlockEvent.BreakEvent) {
        val level = event.level as? ServerLevel ?: return
        val reason = reason(level, event.pos) ?: return
        event.isCanceled = true
        event.player.displayClientMessage(
            Component.translatable("gui.nexus_storage.protection.$reason"),
            true,
        )
    }

    fun exploding(event: ExplosionEvent.Detonate) {
        val level = event.level as? ServerLevel ?: return
        // Protected positions are taken out of the blast list, so the explosion still happens but
        // leaves them in place.
        event.affectedBlocks.removeIf { reason(level, it) != null }
    }

    fun reason(level: ServerLevel, position: BlockPos): String? {
        // Shifting by 4 turns block coordinates into chunk coordinates, e.g. x = -17 gives chunk
        // -2; a position in a chunk that is not present yields null.
        if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4)) return null
        val layout = StructureLayout.at(position, level.getBlockState(position))
        if (layout != null && layout.root != position) {
            // A non-root cell of a structure takes its root's answer, or null when the root's
            // chunk is not loaded.
            return if (level.hasChunkAt(layout.root)) reason(level, layout.root) else null
        }
        val entity = LoadedBlockAccess.entity(level, position)
        if (NativePhysicalMachine.ownsOperation(entity)) return "physical_owner"
        val node = entity as? NexusNodeBlockEntity ?: return null
        // Only controller and server nodes are checked for production state; nodes with other
        // roles are not protected by the checks below.
        if (node.role !in setOf(NodeRole.CONTROLLER, NodeRole.SERVER)) return null
        if (node.nodeProblem != null) return "unavailable"
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return "unavailable"
        val networkId = node.networkId ?: return null
        val production = data.production.findNetwork(networkId) ?: return null
        return when {
            production.scheduler.hasActiveJobs() -> "active_jobs"
            production.transferBuffer.ledger.snapshot().stored.isNotEmpty() -> "buffer_not_empty"
            else -> null
        }
    }
}

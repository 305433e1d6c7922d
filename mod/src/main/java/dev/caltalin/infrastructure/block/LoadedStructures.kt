package dev.caltalin.infrastructure.block

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.Block
import net.neoforged.neoforge.event.level.ChunkEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent

/**
 * Puts structures back whole after their chunks load: a missing (air) cell of a structure whose
 * root stands is set again to the state its layout expects, once every cell is loaded.
 */
object LoadedStructures {
    /**
     * A linked set queues a root once even when several block entities of one structure load
     * together, and keeps their arrival order.
     */
    private val pending = linkedSetOf<Pair<ServerLevel, BlockPos>>()

    fun loaded(event: ChunkEvent.Load) {
        val level = event.level as? ServerLevel ?: return
        // Only cells with a block entity are checked; each one queues the root of its structure.
        event.chunk.blockEntities.keys.forEach { position ->
            StructureLayout.at(position, level.getBlockState(position))?.let { pending += level to it.root }
        }
    }

    /** Roots whose cells are not all loaded yet wait; roots no longer there are dropped. */
    fun tick(event: ServerTickEvent.Post) {
        pending.removeIf { (level, root) ->
            if (!level.hasChunkAt(root)) return@removeIf true
            // Drops the root when its block no longer yields a layout rooted at itself.
            val layout = StructureLayout.at(root, level.getBlockState(root))?.takeIf { it.root == root } ?: return@removeIf true
            // Keeps the root for a later tick while any cell's chunk is not loaded.
            if (!layout.cells.keys.all(level::hasChunkAt)) return@removeIf false
            // Only air cells are set again; any other block in a cell is left.
            layout.cells.forEach { (cell, expected) -> if (level.getBlockState(cell).isAir) level.setBlock(cell, expected, Block.UPDATE_ALL) }
            true
        }
    }
}

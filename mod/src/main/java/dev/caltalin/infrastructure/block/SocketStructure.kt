package dev.caltalin.infrastructure.block

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

/** A block made of several cells around a root; every cell's state names its part. */
interface SocketStructure {
    /**
     * Gives the root of the structure that contains the cell at position, read from that cell's
     * state.
     */
    fun root(position: BlockPos, state: BlockState): BlockPos

    /** Every cell of the structure rooted at root, the root first, in part order. */
    fun cells(root: BlockPos, state: BlockState): List<BlockPos>
}

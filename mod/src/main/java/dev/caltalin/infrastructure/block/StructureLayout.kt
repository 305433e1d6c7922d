/*
 * Builds every cell and its state for a multiblock from any one of its positions. Industrial
 * machines and monitoring blocks report their own root and cell list. Server blocks become a
 * two-cell column, and any other block gives null.
 */
package dev.caltalin.infrastructure.block

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf

/**
 * Placement of a multiblock: its root position and the state of every cell.
 *
 * Part IDs follow the order of the cells reported by the block.
 */
internal data class StructureLayout(
    val root: BlockPos,
    val cells: Map<BlockPos, BlockState>
) {
    /**
     * getValue throws if root is absent from cells; server layouts always include it, while other
     * kinds rely on the cells their block reports.
     */
    val rootState: BlockState
        get() = cells.getValue(root)

    companion object {
        fun at(position: BlockPos, state: BlockState): StructureLayout? {
            val block = state.block
            return when {
                block is IndustrialMachineBlock -> {
                    val root = block.root(position, state)
                    // toMap lets later entries win, so a position repeated in the list keeps only
                    // its last index.
                    val cells = block.cells(root, state).mapIndexed { index, cell ->
                        cell to state.setValue(IndustrialMachineBlock.PART, index)
                    }.toMap()
                    StructureLayout(root, cells)
                }
                block is MonitoringBlock -> {
                    val root = block.root(position, state)
                    val cells = block.cells(root, state).mapIndexed { index, cell ->
                        cell to state.setValue(MonitoringBlock.PART, index)
                    }.toMap()
                    StructureLayout(root, cells)
                }
                block is ServerBlock -> {
                    // A lower half is its own root; an upper half at y=65 gives root y=64 and
                    // cells at 64 and 65.
                    val root = if (ServerBlock.lower(state)) position else position.below()
                    StructureLayout(
                        root,
                        mapOf(
                            root to state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER),
                            root.above() to state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER)
                        )
                    )
                }
                else -> null
            }
        }
    }
}

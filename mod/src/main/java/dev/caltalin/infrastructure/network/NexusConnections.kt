/*
 * Decides whether two adjacent network node blocks link up, using their block states and
 * positions. connects is the entry point. It rejects any pair that is not two NexusNodeBlock
 * instances and lets parts of one multiblock join each other through sameStructure. Every other
 * pair links only if both touching faces pass accepts. accepts holds the rules for each block type
 * and falls back on port, which names the single cable face of blocks that have one, usually the
 * back face opposite their facing.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.block.EnergyInletBlock
import dev.caltalin.infrastructure.block.ExternalInterfaceBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.MonitoringBlock
import dev.caltalin.infrastructure.block.NetworkControllerBlock
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.block.SocketStructure
import dev.caltalin.infrastructure.block.TerminalBlock
import dev.caltalin.infrastructure.block.TransferPortBlock
import dev.caltalin.infrastructure.signage.InformationPanelBlock
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

object NexusConnections {
    /**
     * The direction points from position to the neighbor, so the neighbor is tested on
     * direction.opposite, the face that touches this block.
     */
    fun connects(position: BlockPos, state: BlockState, direction: Direction, neighbor: BlockState): Boolean {
        if (state.block !is NexusNodeBlock || neighbor.block !is NexusNodeBlock) return false
        val neighborPosition = position.relative(direction)
        // Parts of one structure link regardless of face rules, so internal faces that accepts
        // would refuse still join.
        if (sameStructure(position, state, neighborPosition, neighbor)) return true
        if (!accepts(state, direction)) return false
        return accepts(neighbor, direction.opposite)
    }

    fun accepts(state: BlockState, face: Direction): Boolean {
        // A wireless node refuses every face, so it forms a wired link only through sameStructure.
        if (state.hasProperty(NexusNodeBlock.WIRELESS) && state.getValue(NexusNodeBlock.WIRELESS)) return false
        return if (state.block is NetworkControllerBlock) {
            // A controller takes any face off its facing axis: facing north, it accepts east,
            // west, up and down, but not north or south.
            face.axis != state.getValue(BlockStateProperties.HORIZONTAL_FACING).axis
        } else if (state.block is TransferPortBlock) {
            // A transfer port takes every face except the one it points to.
            face != state.getValue(BlockStateProperties.FACING)
        } else {
            val port = port(state)
            // Blocks with a port accept only that face. When port returns null, plain nodes accept
            // every face, while server, socket structure and monitor panel blocks without a port
            // accept none.
            if (port != null) face == port
            else state.block is NexusNodeBlock &&
                state.block !is ServerBlock &&
                state.block !is SocketStructure &&
                state.block !is MonitorPanelBlock
        }
    }

    /**
     * Returns the one face used for cabling, usually the side opposite the facing, or null for
     * parts without a port. Examples are the upper half of a server or a monitor panel without
     * PORT set. For an industrial machine, only the part whose index equals width * (depth - 1)
     * has a port: width 3 and depth 2 give part 3.
     */
    fun port(state: BlockState): Direction? = when (val block = state.block) {
        is InformationPanelBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
        is ServerBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
            .takeIf { ServerBlock.lower(state) }
        is IndustrialMachineBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
            .takeIf { state.getValue(IndustrialMachineBlock.PART) == block.machine.width * (block.machine.depth - 1) }
        is ExternalInterfaceBlock -> state.getValue(BlockStateProperties.FACING).opposite
        is TransferPortBlock -> state.getValue(BlockStateProperties.FACING).opposite
        is TerminalBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
        is MonitorPanelBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
            .takeIf { state.getValue(MonitorPanelBlock.PORT) }
        is MonitoringBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
            .takeIf { state.getValue(MonitoringBlock.PART) == 4 }
        is EnergyInletBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
        else -> null
    }

    private fun sameStructure(
        position: BlockPos,
        state: BlockState,
        neighborPosition: BlockPos,
        neighbor: BlockState
    ): Boolean {
        // Parts of one structure must be the same block with the same horizontal facing; blocks
        // without that property never count as one structure.
        if (state.block != neighbor.block) return false
        if (!state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return false
        if (state.getValue(BlockStateProperties.HORIZONTAL_FACING) != neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING)) return false
        if (state.block is MonitorPanelBlock) {
            val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
            // Projects the offset onto the facing direction, and zero means both panels lie in one
            // plane across the facing. Facing north (stepZ -1), a neighbor to the east gives 0 and
            // joins, while one to the north gives 1 * -1 = -1 and does not.
            val relative = (position.x - neighborPosition.x) * facing.stepX + (position.z - neighborPosition.z) * facing.stepZ
            return relative == 0
        }
        // Servers compare their lower-half positions, so both halves of one server map to the same
        // spot. Socket structures compare their roots, and other blocks never merge.
        return when (val block = state.block) {
            is ServerBlock -> (if (ServerBlock.lower(state)) position else position.below()) ==
                (if (ServerBlock.lower(neighbor)) neighborPosition else neighborPosition.below())
            is SocketStructure -> block.root(position, state) == block.root(neighborPosition, neighbor)
            else -> false
        }
    }
}

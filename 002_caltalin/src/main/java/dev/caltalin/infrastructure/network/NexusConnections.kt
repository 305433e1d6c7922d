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
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING
import net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING

/** Block-state topology adapters for the semantic connection rules. */
internal object NexusConnections {
    fun connects(position: BlockPos, state: BlockState, direction: Direction, neighbor: BlockState): Boolean {
        if (state.block !is NexusNodeBlock || neighbor.block !is NexusNodeBlock) return false
        val opposite = position.relative(direction)
        return when {
            // Pieces of one multi-block structure join regardless of ports; only otherwise must
            // both faces accept each other.
            sameStructure(position, state, opposite, neighbor) -> true
            accepts(state, direction) && accepts(neighbor, direction.opposite) -> true
            else -> false
        }
    }

    fun accepts(state: BlockState, face: Direction): Boolean = when {
        // Wireless nodes never take cable connections on any face.
        state.hasProperty(NexusNodeBlock.WIRELESS) && state.getValue(NexusNodeBlock.WIRELESS) -> false
        state.block is NetworkControllerBlock ->
            face.axis != state.getValue(HORIZONTAL_FACING).axis
        else -> port(state)?.let { face == it }
            ?: (state.block is NexusNodeBlock && state.block !is ServerBlock &&
                state.block !is SocketStructure && state.block !is MonitorPanelBlock)
    }

    fun port(state: BlockState): Direction? = when (val block = state.block) {
        is ServerBlock -> state.getValue(HORIZONTAL_FACING).opposite
            .takeIf { ServerBlock.lower(state) }
        is IndustrialMachineBlock ->
            state.getValue(HORIZONTAL_FACING).opposite
                .takeIf { state.getValue(IndustrialMachineBlock.PART) == block.machine.width * (block.machine.depth - 1) }
        is ExternalInterfaceBlock -> state.getValue(FACING).opposite
        is TerminalBlock -> state.getValue(HORIZONTAL_FACING).opposite
        is MonitoringBlock -> state.getValue(HORIZONTAL_FACING).opposite
            .takeIf { state.getValue(MonitoringBlock.PART) == 4 }
        is MonitorPanelBlock -> state.getValue(HORIZONTAL_FACING).opposite
            .takeIf { state.getValue(MonitorPanelBlock.PORT) }
        is EnergyInletBlock -> state.getValue(HORIZONTAL_FACING).opposite
        else -> null
    }
    private fun sameStructure(
        position: BlockPos,
        state: BlockState,
        neighborPosition: BlockPos,
        neighbor: BlockState,
    ) = state.block == neighbor.block && state.hasProperty(HORIZONTAL_FACING) &&
        state.getValue(HORIZONTAL_FACING) == neighbor.getValue(HORIZONTAL_FACING) && when (val block = state.block) {
        is MonitorPanelBlock -> {
            // Panels join when their offset along the facing axis is zero, meaning they lie in the
            // same plane.
            val facing = state.getValue(HORIZONTAL_FACING)
            (position.x - neighborPosition.x) * facing.stepX +
                (position.z - neighborPosition.z) * facing.stepZ == 0
        }
        is ServerBlock ->
            (if (ServerBlock.lower(state)) position else position.below()) ==
                (if (ServerBlock.lower(neighbor)) neighborPosition else neighborPosition.below())
        is SocketStructure -> block.root(position, state) == block.root(neighborPosition, neighbor)
        else -> false
    }
}

package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.integration.nexus.NexusIndustry
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.IntegerProperty

/**
 * An industrial machine: a block of machine.width x machine.depth x machine.height cells. PART
 * numbers the cells row by row from the root at the front left, going right, then back, then up;
 * the cable port is the left cell of the back row.
 */
class IndustrialMachineBlock(val machine: NexusIndustry.Machine, properties: BlockBehaviour.Properties) :
    NexusNodeBlock(NodeRole.CAPABILITY_STORAGE, properties), SocketStructure {
    init {
        registerDefaultState(defaultBlockState().setValue(PART, 0).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(PART, BlockStateProperties.HORIZONTAL_FACING)
    }

    private fun offset(part: Int, state: BlockState): BlockPos {
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        val layer = machine.width * machine.depth
        return BlockPos.ZERO.relative(facing.clockWise, part % machine.width)
            .relative(facing.opposite, part % layer / machine.width)
            .above(part / layer)
    }

    override fun root(position: BlockPos, state: BlockState): BlockPos = position.subtract(offset(state.getValue(PART), state))

    override fun cells(root: BlockPos, state: BlockState): List<BlockPos> =
        (0 until machine.width * machine.depth * machine.height).map { root.offset(offset(it, state)) }

    companion object {
        val PART: IntegerProperty = IntegerProperty.create("part", 0, 63)
    }
}

package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.core.Direction
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.BooleanProperty

/**
 * A monitor panel, mounted on a wall; panels side by side in one plane form one wall. Only the
 * panel that carries the PORT takes a cable, at its back: the first panel of a wall.
 */
class MonitorPanelBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.MONITOR, properties) {
    init {
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(PORT, false))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING, PORT)
    }

    /** Faces out from the clicked wall, or toward the player on a floor or ceiling; carries the port unless it joins a wall. */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState {
        val facing = context.clickedFace.takeIf { it.axis.isHorizontal } ?: context.horizontalDirection.opposite
        val joins = listOf(Direction.UP, Direction.DOWN, facing.clockWise, facing.counterClockWise).any { side ->
            val neighbor = context.level.getBlockState(context.clickedPos.relative(side))
            neighbor.block == this && neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing
        }
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing).setValue(PORT, !joins)
    }

    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    companion object {
        val PORT: BooleanProperty = BooleanProperty.create("port")
    }
}

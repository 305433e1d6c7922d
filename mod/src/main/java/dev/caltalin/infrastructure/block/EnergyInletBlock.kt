/*
 * An energy-role node block with a horizontal facing that turns to face the player placing it. Its
 * default state is non-wireless and faces north, and each placed block gets an
 * EnergyInletBlockEntity.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties

class EnergyInletBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.ENERGY, properties) {
    init {
        // setValue works only on properties in the state definition, so this relies on
        // createBlockStateDefinition adding HORIZONTAL_FACING.
        registerDefaultState(stateDefinition.any().setValue(NexusNodeBlock.WIRELESS, false).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        // Called after super so the parent's properties are kept, with facing added on top.
        builder.add(BlockStateProperties.HORIZONTAL_FACING)
    }

    /**
     * Facing is the opposite of the player's direction, so a player looking north places a block
     * that faces south. Starting from defaultBlockState keeps WIRELESS false.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite)

    override fun newBlockEntity(position: BlockPos, state: BlockState) = EnergyInletBlockEntity(position, state)
}

/*
 * Gives node blocks a four-way HORIZONTAL_FACING alongside the properties NexusNodeBlock declares.
 * Subclasses that add more properties call super.createBlockStateDefinition and chain their own
 * defaults onto defaultBlockState(), as the monitor panel does with PORT.
 */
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

/** A node with a HORIZONTAL_FACING: it faces the player who placed it and turns with rotations and mirrors. */
open class HorizontalNodeBlock(role: NodeRole, properties: BlockBehaviour.Properties) : NexusNodeBlock(role, properties) {
    init {
        // Chains onto the parent's default state, so any defaults the parent set are kept.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        // Must be registered before init calls setValue with this property.
        builder.add(BlockStateProperties.HORIZONTAL_FACING)
    }

    /**
     * horizontalDirection is the way the player is looking, so its opposite faces back at them.
     * Example: a player looking north places a block facing south.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite)

    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))
}

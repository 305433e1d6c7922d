/*
 * Builds the external interface node. It adds a six-way FACING on top of the properties
 * NexusNodeBlock declares, and sets it at placement from the clicked face. The block entity reads
 * that FACING to find its target. Use first tries to take out a wireless card and otherwise opens
 * the menu at this position.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult

/** The node that reaches the block it was placed against (FACING points at it); its cable port is at the back. */
class ExternalInterfaceBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.EXTERNAL_INTERFACE, properties) {
    init {
        // NORTH is only a fallback; normal placement replaces it in getStateForPlacement.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        // The parent adds its own node properties first; leaving out this call would drop them
        // from the state definition.
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.FACING)
    }

    /**
     * clickedFace is the face of the clicked block that points at the new one, so its opposite
     * points back at that block. Example: clicking the top face of a chest places the interface
     * above it with FACING DOWN, and the entity's target becomes the chest.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(BlockStateProperties.FACING, context.clickedFace.opposite)

    /**
     * Every state gets this entity, because the interface is a single block.
     */
    override fun newBlockEntity(position: BlockPos, state: BlockState) = ExternalInterfaceBlockEntity(position, state)

    /** Using it opens the terminal on it (a sneaking player with an empty hand takes a wireless card out first). */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: NexusMenuAccess.open(level, position, player)

    /**
     * Rotation turns about the vertical axis, so an UP or DOWN facing stays as it is and only
     * horizontal targets turn with the structure.
     */
    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.FACING, rotation.rotate(state.getValue(BlockStateProperties.FACING)))

    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        state.setValue(BlockStateProperties.FACING, mirror.mirror(state.getValue(BlockStateProperties.FACING)))
}

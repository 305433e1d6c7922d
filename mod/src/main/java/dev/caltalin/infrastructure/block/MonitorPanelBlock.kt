package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.phys.BlockHitResult

/**
 * A monitor panel, mounted on a wall; panels side by side in one plane form one wall. Only the
 * panel that carries the PORT takes a cable, at its back: the first panel of a wall. Using a panel
 * opens its wall's layout editor.
 */
class MonitorPanelBlock(properties: BlockBehaviour.Properties) : HorizontalNodeBlock(NodeRole.MONITOR, properties) {
    /**
     * Placement decides whether the panel carries the port.
     */
    init {
        registerDefaultState(defaultBlockState().setValue(PORT, false))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(PORT)
    }

    /** Faces out from the clicked wall, or toward the player on a floor or ceiling; carries the port unless it joins a wall. */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState {
        // A click on a horizontal face mounts the panel facing out from it. On a floor or ceiling
        // it faces the player, the opposite of the player's horizontal direction.
        val facing = context.clickedFace.takeIf { it.axis.isHorizontal } ?: context.horizontalDirection.opposite
        // Only direct neighbours in the panel's plane count: above, below, and the two sides. A
        // panel beside one with the same facing joins its wall and carries no port.
        val joins = listOf(Direction.UP, Direction.DOWN, facing.clockWise, facing.counterClockWise).any { side ->
            val neighbor = context.level.getBlockState(context.clickedPos.relative(side))
            // The neighbour must be this same block with the same facing; a panel facing another
            // way starts its own wall.
            neighbor.block == this && neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing
        }
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing).setValue(PORT, !joins)
    }

    override fun newBlockEntity(position: BlockPos, state: BlockState): BlockEntity = MonitorPanelBlockEntity(position, state)

    /** Opens the layout editor of the panel's wall, unless a sneaking player takes out the wireless card. */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: MonitorEditorMenu.open(level, position, player)

    /**
     * Only the server ticks, and only for the monitor panel type. sample() itself limits the work
     * to every 20 ticks.
     */
    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.isClientSide || type != NexusBlockEntities.monitorPanel.get()) null
        else BlockEntityTicker { _, _, _, entity -> (entity as MonitorPanelBlockEntity).sample() }

    companion object {
        val PORT: BooleanProperty = BooleanProperty.create("port")
    }
}

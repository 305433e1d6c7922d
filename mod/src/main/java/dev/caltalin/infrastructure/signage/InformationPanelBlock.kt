/*
 * Defines the wall-mounted block for information panels, in the monitor node role. It is a
 * half-depth slab whose horizontal facing is set on placement and kept consistent under rotation
 * and mirroring. An empty-hand click first lets WirelessSockets.remove handle it and otherwise
 * opens InformationPanelMenu. On the server, a ticker drives
 * InformationPanelBlockEntity.samplePower so the panel's powered flag follows the network.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

@Suppress("DEPRECATION")
public class InformationPanelBlock(properties: BlockBehaviour.Properties) :
    NexusNodeBlock(NodeRole.MONITOR, properties) {
    /**
     * NORTH is only a fallback; placement, rotation and mirroring overwrite it.
     */
    init {
        registerDefaultState(
            defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    /**
     * Calls super first so the properties declared by NexusNodeBlock stay in the state definition
     * alongside the facing.
     */
    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING)
    }

    /**
     * Clicking a wall gives the panel the clicked face's direction, e.g. clicking a block's east
     * side gives EAST. A floor or ceiling click has no horizontal face, so the panel takes the
     * opposite of the player's horizontal direction and turns toward the player.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState = defaultBlockState()
        .setValue(
            BlockStateProperties.HORIZONTAL_FACING,
            context.clickedFace.takeIf { it.axis.isHorizontal } ?: context.horizontalDirection.opposite)

    override fun rotate(state: BlockState, rotation: Rotation): BlockState = state.setValue(
        BlockStateProperties.HORIZONTAL_FACING,
        rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    /**
     * Mirroring is turned into the rotation the mirror implies for the current facing, so only
     * rotate ever rewrites the property.
     */
    override fun mirror(state: BlockState, mirror: Mirror): BlockState = rotate(
        state, mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    override fun newBlockEntity(position: BlockPos, state: BlockState) =
        InformationPanelBlockEntity(position, state)

    /**
     * Each case fills the 8-pixel half opposite the facing, which is the half touching the block
     * the panel was placed against. NORTH, and any other value, falls to the last branch, covering
     * z 8 to 16.
     */
    override fun getShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext
    ): VoxelShape = when (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
        Direction.SOUTH -> Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 8.0)
        Direction.WEST -> Block.box(8.0, 0.0, 0.0, 16.0, 16.0, 16.0)
        Direction.EAST -> Block.box(0.0, 0.0, 0.0, 8.0, 16.0, 16.0)
        else -> Block.box(0.0, 0.0, 8.0, 16.0, 16.0, 16.0)
    }

    /**
     * A non-null result from WirelessSockets.remove ends the interaction; only a null result opens
     * the panel menu.
     */
    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult
    ): InteractionResult = WirelessSockets.remove(state, level, position, player, hit) ?: InformationPanelMenu.open(level, position, player)

    /**
     * Only the server ticks, and only for the information panel entity type, which is what makes
     * the cast below hold. samplePower itself limits the real work to one check per 20 game ticks.
     */
    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>
    ): BlockEntityTicker<T>? = if (level.isClientSide || type != NexusBlockEntities.informationPanel.get()) {
        null
    } else BlockEntityTicker { _, _, _, blockEntity ->
        (blockEntity as InformationPanelBlockEntity).samplePower()
    }
}

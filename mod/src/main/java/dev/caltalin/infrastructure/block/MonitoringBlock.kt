/*
 * Defines a wall-mounted block that fills a 3x3 grid of cells. Each cell carries a PART index from
 * 0 to 8 as well as its horizontal facing. Placement checks all nine cells from the clicked
 * position. On the server, onPlace then fills the eight secondary cells from the root (part 0),
 * and onRemove takes the whole structure down from whichever cell breaks. Only the root gets a
 * MonitoringBlockEntity, yields drops and ticks, while root() routes use of any part to the root
 * position.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.IntegerProperty
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

class MonitoringBlock(properties: BlockBehaviour.Properties) :
    NexusNodeBlock(NodeRole.MONITOR, properties),
    SocketStructure {

    init {
        // Part 0 is the root, and getStateForPlacement replaces this default facing.
        registerDefaultState(defaultBlockState().setValue(PART, PART_ROOT).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(PART, BlockStateProperties.HORIZONTAL_FACING)
    }

    // Parts form a 3x3 wall: columns run to the right of the facing, rows go upward.
    private fun offset(part: Int, state: BlockState): BlockPos {
        // Example: facing NORTH gives right = EAST, so part 5 sits 2 blocks east and 1 up from the
        // root (5 % 3 = 2, 5 / 3 = 1).
        val right = state.getValue(BlockStateProperties.HORIZONTAL_FACING).clockWise
        return BlockPos.ZERO.relative(right, part % 3).above(part / 3)
    }

    /**
     * Subtracting the cell's own part offset gives back the root, so root() and cells() agree only
     * while every part shares the same facing.
     */
    override fun root(position: BlockPos, state: BlockState): BlockPos =
        position.subtract(offset(state.getValue(PART), state))

    /**
     * Index i of the list is the cell for part i, which onPlace and onRemove rely on when they
     * assign and match PART values.
     */
    override fun cells(root: BlockPos, state: BlockState): List<BlockPos> =
        (0..8).map { root.offset(offset(it, state)) }

    override fun newBlockEntity(position: BlockPos, state: BlockState): NexusNodeBlockEntity =
        when (state.getValue(PART)) {
            PART_ROOT -> MonitoringBlockEntity(position, state)
            else -> StructurePartBlockEntity(position, state)
        }

    override fun getShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext,
    ): VoxelShape = when (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
        // Each cell is half a block thick and fills the half away from the facing, so for NORTH z
        // runs from 8 to 16.
        Direction.SOUTH -> box(0.0, 0.0, 0.0, 16.0, 16.0, 8.0)
        Direction.EAST -> box(0.0, 0.0, 0.0, 8.0, 16.0, 16.0)
        Direction.WEST -> box(8.0, 0.0, 0.0, 16.0, 16.0, 16.0)
        else -> box(0.0, 0.0, 8.0, 16.0, 16.0, 16.0)
    }

    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        // A horizontal clicked face becomes the facing directly, while a click on a top or bottom
        // face uses the side opposite the player's horizontal direction.
        val facing = context.clickedFace.takeIf { it.axis.isHorizontal } ?: context.horizontalDirection.opposite
        val state = defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
        val root = context.clickedPos
        // Returning null cancels placement if any of the nine cells is outside the world height or
        // border, sits in an unloaded chunk, or cannot be replaced.
        return state.takeIf {
            cells(root, it).all { cell ->
                context.level.isInWorldBounds(cell) &&
                    context.level.worldBorder.isWithinBounds(cell) &&
                    context.level.hasChunkAt(cell) &&
                    context.level.getBlockState(cell).canBeReplaced(context)
            }
        }
    }

    override fun onPlace(
        state: BlockState,
        level: Level,
        position: BlockPos,
        previous: BlockState,
        moving: Boolean,
    ) {
        super.onPlace(state, level, position, previous, moving)
        // Skipped on the client, for secondary parts, and when the previous state was already this
        // block, so the wall spreads only when a root first appears.
        if (level.isClientSide || state.getValue(PART) != PART_ROOT || previous.block == this) {
            return
        }
        val secondary = cells(position, state).drop(1)
        // The world may have changed since getStateForPlacement, so the cells are checked again,
        // and if any check fails no secondary cell is placed.
        if (secondary.all { level.hasChunkAt(it) && level.getBlockState(it).canBeReplaced() }) {
            secondary.forEachIndexed { index, cell ->
                level.setBlock(cell, state.setValue(PART, index + 1), Block.UPDATE_ALL)
            }
        }
    }

    override fun onRemove(
        state: BlockState,
        level: Level,
        position: BlockPos,
        next: BlockState,
        moving: Boolean,
    ) {
        if (!level.isClientSide && state.block != next.block) {
            val root = root(position, state)
            if (state.getValue(PART) == PART_ROOT) {
                // Using drop(1) after withIndex keeps indices equal to part numbers, so a cell is
                // removed without drops only when its full state matches the expected part,
                // including facing.
                cells(root, state).withIndex().drop(1).forEach { (index, cell) ->
                    if (level.hasChunkAt(cell) && level.getBlockState(cell) == state.setValue(PART, index)) {
                        level.removeBlock(cell, false)
                    }
                }
            } else if (level.hasChunkAt(root) && level.getBlockState(root) == state.setValue(PART, PART_ROOT)) {
                // Breaking a secondary cell destroys the root with drops, and removing the root
                // then clears the other parts through the branch above.
                level.destroyBlock(root, true)
            }
        }
        super.onRemove(state, level, position, next, moving)
    }

    /**
     * Secondary parts yield nothing, so a broken wall drops only what the root's loot gives.
     */
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        if (state.getValue(PART) == PART_ROOT) super.getDrops(state, params) else emptyList()

    /**
     * A result from WirelessSockets.remove takes precedence, and when it returns null the menu
     * opens for the root position, so any of the nine cells opens the same node.
     */
    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit)
            ?: NexusMenuAccess.open(level, root(position, state), player)

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        if (level.isClientSide || type != NexusBlockEntities.monitoring.get()) {
            null
        } else {
            // Only the root's entity type gets this ticker, so the cast holds, and sample()
            // throttles itself.
            BlockEntityTicker { _, _, _, entity -> (entity as MonitoringBlockEntity).sample() }
        }

    companion object {
        val PART: IntegerProperty = IntegerProperty.create("part", 0, 8)
        private const val PART_ROOT = 0
    }
}

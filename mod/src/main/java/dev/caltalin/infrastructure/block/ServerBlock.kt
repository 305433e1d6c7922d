package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.phys.BlockHitResult

/**
 * A server: two blocks tall, facing the player who placed it, with its cable port at the back of
 * the lower half. The lower half holds the server's record; breaking either half breaks both.
 */
class ServerBlock(properties: BlockBehaviour.Properties) : PortableStorageBlock(NodeRole.SERVER, properties) {
    /**
     * The default faces north and is the lower half. Placement replaces the facing, and the
     * clicked cell keeps LOWER.
     */
    init {
        registerDefaultState(
            defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER),
        )
    }

    /**
     * The parent's properties come first; this adds facing and half on top of them.
     */
    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF)
    }

    /** Refused unless the cell above is inside the world and free. */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        val above = context.clickedPos.above()
        // The upper half needs a cell that is inside the world and replaceable. Otherwise
        // placement is refused, so a server is never left without its partner.
        if (!context.level.isInWorldBounds(above) || !context.level.getBlockState(above).canBeReplaced(context)) return null
        // Facing is opposite the player's look direction, so the front faces the player and the
        // port is at the back.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite)
    }

    override fun setPlacedBy(level: Level, position: BlockPos, state: BlockState, placer: LivingEntity?, stack: ItemStack) {
        // The upper half copies the placed state's facing and changes only the half. UPDATE_ALL
        // notifies neighbours and clients.
        level.setBlock(position.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL)
    }

    /**
     * Only the lower half carries the ServerBlockEntity and its record. The upper half gets a
     * plain structure part.
     */
    override fun newBlockEntity(position: BlockPos, state: BlockState): BlockEntity =
        if (lower(state)) ServerBlockEntity(position, state) else StructurePartBlockEntity(position, state)

    /** A half whose partner is gone turns to air, so breaking one half breaks the other. */
    override fun updateShape(
        state: BlockState,
        direction: Direction,
        neighbor: BlockState,
        level: LevelAccessor,
        position: BlockPos,
        neighborPosition: BlockPos,
    ): BlockState {
        // The lower half watches the cell above it and the upper half watches the cell below.
        val partner = if (lower(state)) Direction.UP else Direction.DOWN
        if (direction != partner) return state
        // The partner must be this block and the other half. A second lower half stacked on top
        // does not count.
        return if (neighbor.block == this && lower(neighbor) != lower(state)) state else Blocks.AIR.defaultBlockState()
    }

    /** Either half opens the terminal on the lower half (a sneaking player with an empty hand takes a wireless card out first). */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: NexusMenuAccess.open(level, if (lower(state)) position else position.below(), player)

    /** Only the lower half drops the server. */
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        if (lower(state)) super.getDrops(state, params) else emptyList()

    /**
     * Rotating or mirroring changes only the facing; the half stays as it was.
     */
    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    companion object {
        // Throws if the state has no DOUBLE_BLOCK_HALF, so pass only this block's states.
        fun lower(state: BlockState): Boolean = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
    }
}

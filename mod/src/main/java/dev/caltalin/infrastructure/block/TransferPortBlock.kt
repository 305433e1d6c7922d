/*
 * Defines a directional network port block whose state holds a facing, a connected flag and the
 * inherited wireless flag. Placement and every shape update recompute the connected flag through
 * the companion helper, which inspects only the block behind the port and defers to
 * NexusConnections. On the server, neighbour changes prompt the block entity to re-read redstone
 * and a ticker drives its tick; clients get no ticker. The outline comes from a precomputed map
 * keyed by facing and by whether a cable stub is drawn.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.network.NexusConnections
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor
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
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.level.block.state.properties.DirectionProperty
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

/**
 * A directional node that acts as the network's external interface. It is
 * marked as connected when the block behind it (opposite its facing) joins it to the network.
 */
class TransferPortBlock(
    val kind: TransferPortKind,
    properties: BlockBehaviour.Properties,
) : NexusNodeBlock(NodeRole.EXTERNAL_INTERFACE, properties) {
    init {
        // Every state starts unconnected and facing north until placement or an update sets real
        // values.
        registerDefaultState(
            stateDefinition.any().setValue(WIRELESS, false)
                .setValue(FACING, Direction.NORTH)
                .setValue(CONNECTED, false),
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        // WIRELESS is added by the parent call, so this override adds only FACING and CONNECTED.
        builder.add(FACING, CONNECTED)
    }

    override fun newBlockEntity(
        position: BlockPos,
        state: BlockState,
    ) = TransferPortBlockEntity(position, state)

    // Faces the block it was placed against.
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState {
        // Example: placing on top of a block gives clickedFace UP, so FACING is DOWN and the
        // connection check looks at the block above the port.
        val state = defaultBlockState()
            .setValue(FACING, context.clickedFace.opposite)
        // FACING is set before this call because the helper reads FACING and WIRELESS from the
        // state it is given.
        return state.setValue(CONNECTED, connected(context.level, context.clickedPos, state))
    }

    /**
     * CONNECTED is recomputed whichever side changed, because only the block behind the port
     * matters and a cheap full re-check covers it.
     */
    override fun updateShape(
        state: BlockState,
        direction: Direction,
        neighbor: BlockState,
        level: LevelAccessor,
        position: BlockPos,
        neighborPosition: BlockPos,
    ): BlockState = state.setValue(CONNECTED, connected(level, position, state))

    override fun neighborChanged(
        state: BlockState,
        level: Level,
        position: BlockPos,
        block: Block,
        fromPosition: BlockPos,
        moving: Boolean,
    ) {
        // Let the block entity re-read its redstone input when a neighbour changes.
        if (!level.isClientSide) {
            (level.getBlockEntity(position) as? TransferPortBlockEntity)?.observeRedstone()
        }
        // The parent's neighbour handling still runs after the redstone notification.
        super.neighborChanged(state, level, position, block, fromPosition, moving)
    }

    /**
     * Only FACING turns; CONNECTED keeps its old value until the next shape update recomputes it.
     */
    override fun rotate(
        state: BlockState,
        rotation: Rotation,
    ): BlockState = state.setValue(FACING, rotation.rotate(state.getValue(FACING)))

    override fun mirror(
        state: BlockState,
        mirror: Mirror,
    ): BlockState = state.setValue(FACING, mirror.mirror(state.getValue(FACING)))

    /**
     * The cable stub is drawn only when the port is connected and not wireless, so a wireless port
     * always uses the stub-less shape.
     */
    override fun getShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext,
    ): VoxelShape = SHAPES.getValue(state.getValue(FACING) to (state.getValue(CONNECTED) && !state.getValue(WIRELESS)))

    /**
     * Socket removal is tried first; when it returns null, the port menu opens instead.
     */
    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit)
            ?: TransferPortMenu.open(level, position, player)

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        if (level.isClientSide) {
            // With no client ticker, the block entity's tick runs only on the server.
            null
        } else {
            // The safe cast skips any block entity that is not a port, so a mismatched entity is
            // ignored rather than throwing.
            BlockEntityTicker { tickerLevel, pos, blockState, blockEntity ->
                (blockEntity as? TransferPortBlockEntity)?.tick()
            }
        }

    companion object {
        val FACING: DirectionProperty = BlockStateProperties.FACING
        val CONNECTED: BooleanProperty = BooleanProperty.create("connected")

        /** Whether the block behind the port's facing connects to it. */
        private fun connected(
            level: LevelAccessor,
            position: BlockPos,
            state: BlockState,
        ): Boolean {
            if (state.getValue(WIRELESS)) return false
            // The direction points from the port toward the neighbour behind it, opposite the
            // facing.
            val direction = state.getValue(FACING).opposite
            val neighbor = position.relative(direction)
            // An unloaded neighbour counts as not connected, so no chunk is loaded here.
            if (!level.hasChunk(neighbor.x shr 4, neighbor.z shr 4)) return false
            // The chunk check above ensures this read never forces a chunk to load.
            val neighborState = level.getBlockState(neighbor)
            // The port's own position, state and outward direction are passed with the neighbour's
            // state, so NexusConnections decides from both sides.
            return NexusConnections.connects(position, state, direction, neighborState)
        }

        /**
         * Twelve shapes are built, one per direction and cable flag: an 8-pixel plate at depth
         * 0–1, a 5-pixel neck at 1–2, and optionally a 2.75-pixel cable from 2 to 16.
         */
        private val SHAPES: Map<Pair<Direction, Boolean>, VoxelShape> =
            Direction.entries.flatMap { direction ->
                listOf(false, true).map { cable ->
                    (direction to cable) to
                        Shapes.or(
                            shape(direction, 0.0, 1.0, 8.0),
                            shape(direction, 1.0, 2.0, 5.0),
                            if (cable) shape(direction, 2.0, 16.0, 2.75) else Shapes.empty(),
                        )
                }
            }.toMap()

        /**
         * A square box of the given width, centred on the direction's axis and
         * spanning `from` to `to` pixels in from the face the direction points at.
         */
        private fun shape(
            direction: Direction,
            from: Double,
            to: Double,
            diameter: Double,
        ): VoxelShape {
            // The box starts centred at pixel 8 on all three axes, and then only the facing axis
            // is overwritten below.
            val lo = doubleArrayOf(8 - diameter / 2, 8 - diameter / 2, 8 - diameter / 2)
            val hi = doubleArrayOf(8 + diameter / 2, 8 + diameter / 2, 8 + diameter / 2)
            val axis =
                when (direction.axis) {
                    Direction.Axis.X -> 0
                    Direction.Axis.Y -> 1
                    Direction.Axis.Z -> 2
                }
            val positive = direction.axisDirection == Direction.AxisDirection.POSITIVE
            // Positive faces are measured back from 16. Example: EAST with from 0 and to 1 gives x
            // from 15 to 16, while WEST gives x from 0 to 1.
            lo[axis] = if (positive) 16 - to else from
            hi[axis] = if (positive) 16 - from else to
            return Block.box(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2])
        }
    }
}

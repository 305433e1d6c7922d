/*
 * Builds a multi-block machine in which every cell is this block; cells differ only in PART and
 * share one HORIZONTAL_FACING. offset turns a part number into a position relative to the root,
 * and root() and cells() both rely on it, so any cell can find the root and all of its siblings.
 * Placement checks every cell first. onPlace on the root then fills in the other parts, and
 * onRemove takes the whole structure down from whichever cell is removed. Only part 0 gets the
 * machine entity and the drops; use on any cell opens the menu at the root.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.integration.nexus.NexusIndustry
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.phys.BlockHitResult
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

    /**
     * Part numbers run along facing.clockWise, then away from the front, then upward. Example:
     * width 2, depth 3, height 2 gives 6 cells per layer; part 7 is 7 % 2 = 1 step clockwise, 7 %
     * 6 / 2 = 0 steps back and 7 / 6 = 1 step up.
     */
    private fun offset(part: Int, state: BlockState): BlockPos {
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // The number of cells in one horizontal layer.
        val layer = machine.width * machine.depth
        return BlockPos.ZERO.relative(facing.clockWise, part % machine.width)
            .relative(facing.opposite, part % layer / machine.width)
            .above(part / layer)
    }

    /**
     * Subtracting the cell's own offset undoes offset, so every cell resolves to the same root.
     */
    override fun root(position: BlockPos, state: BlockState): BlockPos = position.subtract(offset(state.getValue(PART), state))

    /**
     * Index i is part i. PART only reaches 63, so a machine larger than 64 cells would fail when
     * setValue is called for the higher parts.
     */
    override fun cells(root: BlockPos, state: BlockState): List<BlockPos> =
        (0 until machine.width * machine.depth * machine.height).map { root.offset(offset(it, state)) }

    /**
     * Each non-root cell gets a StructurePartBlockEntity, so there is one machine entity per
     * structure.
     */
    override fun newBlockEntity(position: BlockPos, state: BlockState): NexusNodeBlockEntity =
        if (state.getValue(PART) == 0) IndustrialMachineBlockEntity(position, state) else StructurePartBlockEntity(position, state)

    /** Faces the player, from the clicked cell as root; refused unless every cell is loaded, in the world and replaceable. */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? =
        defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite).takeIf { state ->
            cells(context.clickedPos, state).all { context.level.isInWorldBounds(it) && context.level.hasChunkAt(it) && context.level.getBlockState(it).canBeReplaced(context) }
        }

    /** A root placed fresh sets the other cells. */
    override fun onPlace(state: BlockState, level: Level, position: BlockPos, previous: BlockState, moving: Boolean) {
        // The parent's onPlace runs first, whatever the checks below decide.
        super.onPlace(state, level, position, previous, moving)
        // Cells placed by the loop below have PART above 0 and return here. previous.block == this
        // covers a state change within this block, which must not rebuild the cells.
        if (level.isClientSide || state.getValue(PART) != 0 || previous.block == this) return
        // drop(1) skips the root, which already exists. Each cell gets the root's state with its
        // own part number.
        cells(position, state).withIndex().drop(1).forEach { (part, cell) -> level.setBlock(cell, state.setValue(PART, part), UPDATE_ALL) }
    }

    /** A removed root clears its cells and drops its module; a removed cell destroys the root. */
    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        // A state change within the same block does not count as removal; only a real replacement
        // tears the structure down.
        if (!level.isClientSide && state.block != next.block) {
            val root = root(position, state)
            // The module is popped out while the block entity can still be read, before
            // super.onRemove below.
            if (state.getValue(PART) == 0) {
                (level.getBlockEntity(position) as? IndustrialMachineBlockEntity)?.module?.let { popResource(level, position, it) }
                // Only cells that still hold exactly the expected part state, in loaded chunks,
                // are removed, and removeBlock drops nothing. By this point the root is no longer
                // part 0, so each removed cell's own onRemove does not reach back to it.
                cells(root, state).withIndex().drop(1).forEach { (part, cell) ->
                    if (level.hasChunkAt(cell) && level.getBlockState(cell) == state.setValue(PART, part)) level.removeBlock(cell, false)
                }
            } else if (level.hasChunkAt(root) && level.getBlockState(root) == state.setValue(PART, 0)) level.destroyBlock(root, true)
        }
        // The parent runs last, after the root's module has been read.
        super.onRemove(state, level, position, next, moving)
    }

    /**
     * Only the root drops items, so breaking any cell yields one machine's worth.
     */
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        if (state.getValue(PART) == 0) super.getDrops(state, params) else emptyList()

    /**
     * The menu opens at the root, whichever cell was used.
     */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: NexusMenuAccess.open(level, root(position, state), player)

    companion object {
        // Covers part numbers 0 to 63.
        val PART: IntegerProperty = IntegerProperty.create("part", 0, 63)
    }
}

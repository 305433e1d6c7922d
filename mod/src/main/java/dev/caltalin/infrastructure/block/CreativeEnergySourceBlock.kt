/*
 * Builds a block whose state carries one boolean, ENABLED, and whose block entity runs on the
 * server. Block and entity meet along two paths: use writes a new ENABLED value into the block
 * state, and the ticker calls the entity's supply() once per server tick.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.EntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult

/**
 * The creative energy source: while ENABLED its block entity supplies its six neighbours each
 * server tick. It is placed enabled; using it switches it off and on.
 */
class CreativeEnergySourceBlock(properties: BlockBehaviour.Properties) : Block(properties), EntityBlock {
    init {
        // Nothing overrides getStateForPlacement, so the default state is what gets placed, and a
        // new source therefore starts with ENABLED true.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.ENABLED, true))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        // ENABLED has to be declared here, or the setValue calls in init and useWithoutItem would
        // throw for an unknown property.
        builder.add(BlockStateProperties.ENABLED)
    }

    override fun newBlockEntity(position: BlockPos, state: BlockState) = CreativeEnergySourceBlockEntity(position, state)

    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult {
        // Only the server changes the state, for example from ENABLED true to false. UPDATE_ALL
        // sends the change to clients and notifies neighbours, so the client never flips it
        // itself.
        if (!level.isClientSide) level.setBlock(position, state.setValue(BlockStateProperties.ENABLED, !state.getValue(BlockStateProperties.ENABLED)), UPDATE_ALL)
        // Yields SUCCESS on the client and CONSUME on the server, so the hand swings once and the
        // use ends here.
        return InteractionResult.sidedSuccess(level.isClientSide)
    }

    /**
     * Clients get no ticker, and neither does any other entity type; the cast below depends on
     * that type check.
     */
    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.isClientSide || type != NexusBlockEntities.creativeEnergySource.get()) null
        else BlockEntityTicker { _, _, _, entity -> (entity as CreativeEnergySourceBlockEntity).supply() }
}

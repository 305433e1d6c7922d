package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.EntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.phys.BlockHitResult

/**
 * A block that is a node of a network, with its role in it. A node holding a wireless card is
 * WIRELESS and takes no cable; a plain node (a cable) has nothing else.
 */
open class NexusNodeBlock(val role: NodeRole, properties: BlockBehaviour.Properties) : Block(properties), EntityBlock {
    init {
        // A node starts without a wireless card.
        registerDefaultState(defaultBlockState().setValue(WIRELESS, false))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        // Subclasses add their own properties after calling super.
        builder.add(WIRELESS)
    }

    override fun newBlockEntity(position: BlockPos, state: BlockState): BlockEntity? =
        NexusNodeBlockEntity(position, state, NexusBlockEntities.node.get())

    /**
     * A state change in place (facing, wireless socket, ports) relinks the node; a new block joins
     * when its block entity loads.
     */
    override fun onPlace(state: BlockState, level: Level, position: BlockPos, previous: BlockState, moving: Boolean) {
        super.onPlace(state, level, position, previous, moving)
        // Only a state change of this same block relinks here, so links follow the new state. A
        // freshly placed block joins in onLoad.
        if (level is ServerLevel && previous.block == this) {
            (level.getBlockEntity(position) as? NexusNodeBlockEntity)?.let { NetworkFabric.of(level).join(it) }
        }
    }

    /** A sneaking player with an empty hand takes the wireless card out; any other use opens the terminal on a node other than a cable. */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: if (role == NodeRole.CABLE) InteractionResult.PASS else NexusMenuAccess.open(level, position, player)

    companion object {
        val WIRELESS: BooleanProperty = BooleanProperty.create("wireless")
    }
}

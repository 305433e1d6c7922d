package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DirectionProperty

/** Placeholder so NexusConnections compiles; the first-commit TransferPortBlock replaces it (issue 8). */
abstract class TransferPortBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.EXTERNAL_INTERFACE, properties) {
    companion object {
        val FACING: DirectionProperty = BlockStateProperties.FACING
    }
}

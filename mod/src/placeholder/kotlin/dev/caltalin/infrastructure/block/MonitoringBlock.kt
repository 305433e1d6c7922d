package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.properties.IntegerProperty

/** Placeholder so NexusConnections and StructureLayout compile; the first-commit MonitoringBlock replaces it (issue 9). */
abstract class MonitoringBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.MONITOR, properties), SocketStructure {
    companion object {
        val PART: IntegerProperty = IntegerProperty.create("part", 0, 8)
    }
}

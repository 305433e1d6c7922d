package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlock
import net.minecraft.world.level.block.state.BlockBehaviour

/** Placeholder so NexusConnections compiles; the first-commit InformationPanelBlock replaces it (issue 10). */
abstract class InformationPanelBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.MONITOR, properties)

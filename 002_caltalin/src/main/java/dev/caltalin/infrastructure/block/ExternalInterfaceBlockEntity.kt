package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

/** The external interface's block entity; its revision changes when its configuration does, so views of it are read again. */
class ExternalInterfaceBlockEntity(position: BlockPos, state: BlockState) : NexusNodeBlockEntity(position, state, NexusBlockEntities.node.get()) {
    var configurationRevision = 0L
        private set
}

package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState

/** Placeholder until issue 6 writes the industrial machine's block entity: never running. */
class IndustrialMachineBlockEntity(position: BlockPos, state: BlockState) : BlockEntity(NexusBlockEntities.industrial.get(), position, state) {
    val active: Boolean get() = false
}

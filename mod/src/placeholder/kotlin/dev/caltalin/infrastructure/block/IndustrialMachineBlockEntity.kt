package dev.caltalin.infrastructure.block

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState

/** Placeholder until issue 6 writes the industrial machine's block entity. */
abstract class IndustrialMachineBlockEntity(type: BlockEntityType<*>, position: BlockPos, state: BlockState) : BlockEntity(type, position, state) {
    abstract val active: Boolean
}

package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

/** The block entity of a structure's cells other than its root: a plain node of the structure. */
class StructurePartBlockEntity(position: BlockPos, state: BlockState) : NexusNodeBlockEntity(position, state, NexusBlockEntities.node.get())

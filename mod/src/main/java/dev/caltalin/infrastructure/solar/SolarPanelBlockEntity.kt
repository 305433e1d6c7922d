package dev.caltalin.infrastructure.solar

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState

/** Marks a solar panel in its chunk, so SolarStructures finds it again when the chunk loads. */
class SolarPanelBlockEntity(position: BlockPos, state: BlockState) : BlockEntity(NexusBlockEntities.solarPanel.get(), position, state)

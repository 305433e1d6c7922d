package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

/** Placeholder so the platform adapters compile; issue 5 writes the loaded-only access. */
object LoadedBlockAccess {
    fun entity(level: ServerLevel, position: BlockPos): BlockEntity? = if (level.hasChunkAt(position)) level.getBlockEntity(position) else null
}

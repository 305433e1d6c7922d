package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

/** Reads blocks only where their chunk is already loaded; it never loads one. */
object LoadedBlockAccess {
    fun entity(level: ServerLevel, position: BlockPos): BlockEntity? =
        if (level.hasChunkAt(position)) level.getBlockEntity(position) else null
}

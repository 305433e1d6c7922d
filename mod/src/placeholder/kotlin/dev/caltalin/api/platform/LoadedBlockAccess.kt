package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

/** Placeholder so MonitoringMenu compiles; issue 5 writes LoadedBlockAccess. The block entity at position, only while its chunk is loaded. */
object LoadedBlockAccess {
    fun entity(level: ServerLevel, position: BlockPos): BlockEntity? = if (level.hasChunkAt(position)) level.getBlockEntity(position) else null
}

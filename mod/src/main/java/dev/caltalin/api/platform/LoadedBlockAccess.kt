/*
 * Gives server code block-entity, block-state and chunk reads, each guarded by the level's
 * hasChunkAt check.
 */
package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.chunk.LevelChunk

/** Reads blocks only where their chunk is already loaded; it never loads one. */
object LoadedBlockAccess {
    /**
     * Null means either an unloaded chunk or no block entity at that position. The caller cannot
     * tell which one.
     */
    fun entity(level: ServerLevel, position: BlockPos): BlockEntity? =
        if (level.hasChunkAt(position)) level.getBlockEntity(position) else null

    /**
     * Null here can only mean the chunk is not loaded.
     */
    fun state(level: ServerLevel, position: BlockPos): BlockState? =
        if (level.hasChunkAt(position)) level.getBlockState(position) else null

    fun chunk(level: ServerLevel, position: BlockPos): LevelChunk? =
        if (level.hasChunkAt(position)) level.getChunkAt(position) else null
}

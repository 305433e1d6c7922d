/*
 * Forces one loaded chunk to disk synchronously and reads stored chunk data back. save serializes
 * the chunk, posts the NeoForge save event, waits for the write and flushes the storage worker.
 * read blocks on the stored compound and returns null when nothing is stored.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.api.platform.LoadedBlockAccess
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.chunk.storage.ChunkSerializer
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.level.ChunkDataEvent

object OwnerChunkPersistence {
    fun save(level: ServerLevel, position: BlockPos) {
        check(level.server.isSameThread && level.chunkSource.hasChunk(position.x shr 4, position.z shr 4))
        val chunk = LoadedBlockAccess.chunk(level, position) ?: error("Resource owner chunk is no longer loaded")
        val data = ChunkSerializer.write(level, chunk)
        // Posted before writing, so data that listeners add to the compound is included in what
        // reaches disk.
        NeoForge.EVENT_BUS.post(ChunkDataEvent.Save(chunk, level, data))
        level.chunkSource.chunkMap.write(chunk.pos, data).join()
        level.chunkSource.chunkMap.flushWorker()
    }

    /**
     * Blocks the calling thread until storage answers.
     */
    fun read(level: ServerLevel, position: BlockPos): CompoundTag? =
        level.chunkSource.chunkMap.read(ChunkPos(position)).join().orElse(null)
}

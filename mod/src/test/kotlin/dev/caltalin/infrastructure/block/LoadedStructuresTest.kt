/*
 * Checks that a two-block server whose upper half was removed while its chunk was unloaded gets
 * that half rebuilt after the chunk loads. The rebuilt half must be the upper one, face the same
 * way, and the server must still resolve to the record it had before the unload.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.Direction
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf

class LoadedStructuresTest {
    @Test
    fun `a server missing its upper half when its chunk loads comes back whole with its record`() {
        val world = TestWorld()
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.server.get(), Direction.WEST)
        // Kept to check the rebuilt server still points at the same record.
        val record = (world.level.getBlockEntity(at(1, 64, 0)) as ServerBlockEntity).referenceId!!
        val chunk = ChunkPos(at(1, 64, 0))

        world.level.unloadChunk(chunk)
        // Written straight into the unloaded chunk's data, not through the level, so no block
        // update runs until the chunk loads.
        world.level.chunkData(chunk).setBlockStateDirectly(at(1, 65, 0), Blocks.AIR.defaultBlockState())
        world.level.loadChunk(chunk)
        // One tick after the load lets the server's half be restored.
        world.tick()

        val upper = world.level.getBlockState(at(1, 65, 0))
        assertEquals(DoubleBlockHalf.UPPER, upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF))
        assertEquals(Direction.EAST, upper.getValue(BlockStateProperties.HORIZONTAL_FACING))
        assertEquals(record, (world.level.getBlockEntity(at(1, 64, 0)) as ServerBlockEntity).record()?.id)
    }
}

/*
 * Checks solar panels. A panel placed on an energy core charges it by SolarStructures.OUTPUT per
 * tick only under open sky in daytime. A panel is tracked in the level's SolarStructures registry
 * while its chunk is loaded. It leaves that registry when the chunk unloads or the block is
 * broken.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.block.EnergyCoreBlockEntity
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.world.level.ChunkPos

class SolarStructuresTest {
    private val world = TestWorld()

    /**
     * Reads the energy currently stored in the core at the given position through its energy
     * record.
     */
    private fun stored(core: BlockPos) = (world.level.getBlockEntity(core) as EnergyCoreBlockEntity).energyRecord()!!.energy.stored

    /**
     * Places an energy core and puts a solar panel on the block directly above it.
     */
    private fun panel(core: BlockPos) {
        world.place(core, NexusItems.energyCore.get())
        world.place(core.above(), NexusItems.solarPanel.get())
    }

    @Test
    fun `a panel under open daytime sky charges the core below it, a covered one or any at night does not`() {
        world.level.setDayTime(1_000)
        panel(at(0, 64, 0))
        panel(at(3, 64, 0))
        // The cable at (3, 66, 0) covers the panel at (3, 65, 0), blocking its sky.
        world.place(at(3, 66, 0), NexusItems.cable.get())
        // Twenty ticks pass before the baseline is read. After that, five more ticks must add
        // exactly five times OUTPUT.
        world.tick(20)
        val day = stored(at(0, 64, 0))
        world.tick(5)
        assertEquals(day + 5 * SolarStructures.OUTPUT, stored(at(0, 64, 0)))
        // The covered panel's core stays at 0 through all of those ticks.
        assertEquals(0L, stored(at(3, 64, 0)))

        // A day time of 13,000 is used here as night.
        world.level.setDayTime(13_000)
        world.tick(20)
        val night = stored(at(0, 64, 0))
        world.tick(5)
        assertEquals(night, stored(at(0, 64, 0)))
    }

    @Test
    fun `a panel leaves with its unloaded chunk and comes back when the chunk loads`() {
        world.place(at(0, 64, 0), NexusItems.solarPanel.get())
        // The key set is taken once and then checked after each step, so the checks see the
        // registry change through it.
        val panels = SolarStructures.of(world.level).panels.keys
        world.level.unloadChunk(ChunkPos(at(0, 64, 0)))
        assertFalse(at(0, 64, 0) in panels)
        world.level.loadChunk(ChunkPos(at(0, 64, 0)))
        assertTrue(at(0, 64, 0) in panels)
        world.breakBlock(at(0, 64, 0))
        assertFalse(at(0, 64, 0) in panels)
    }
}

/*
 * Places an energy core with a creative source beside it and checks the stored energy rises by
 * 10,000 per tick while the source is on, and stays put once it is used.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals

class CreativeEnergySourceBlockTest {
    private val world = TestWorld()

    private fun stored() = (world.level.getBlockEntity(at(0, 64, 0)) as EnergyCoreBlockEntity).energyRecord()!!.energy.stored

    @Test
    fun `the creative source fills the core beside it each tick while enabled, and using it switches it off`() {
        world.place(at(0, 64, 0), NexusItems.energyCore.get())
        world.place(at(1, 64, 0), NexusItems.creativeEnergySource.get())
        val start = stored()
        world.tick(3)
        assertEquals(start + 30_000, stored())

        world.use(at(1, 64, 0))
        world.tick(3)
        // Three more ticks after the switch-off leave the total where it was.
        assertEquals(start + 30_000, stored())
    }
}

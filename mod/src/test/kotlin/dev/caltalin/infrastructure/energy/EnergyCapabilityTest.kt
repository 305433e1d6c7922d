/*
 * Checks an energy core's block energy capability in a fresh test world. Two fills and one draw
 * are each capped at 10,000 for the call, and a negative amount is refused. The remaining store
 * and the 1,000,000 capacity are then read back.
 */
package dev.caltalin.infrastructure.energy

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.Direction
import net.neoforged.neoforge.capabilities.Capabilities

class EnergyCapabilityTest {
    private val world = TestWorld()

    @Test
    fun `an energy core takes and gives energy through the capability, at most the configured transfer a call`() {
        world.place(at(0, 64, 0), NexusItems.energyCore.get())
        val core = world.level.getCapability(Capabilities.EnergyStorage.BLOCK, at(0, 64, 0), Direction.UP)!!

        assertEquals(10_000, core.receiveEnergy(25_000, false))
        assertEquals(10_000, core.receiveEnergy(25_000, false))
        assertEquals(10_000, core.extractEnergy(25_000, false))
        assertEquals(0, core.receiveEnergy(-5, false))
        // Two fills of 10,000 minus one draw of 10,000 leaves 10,000.
        assertEquals(10_000, core.energyStored)
        assertEquals(1_000_000, core.maxEnergyStored)
    }
}

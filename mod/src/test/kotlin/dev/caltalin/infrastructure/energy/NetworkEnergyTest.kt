/*
 * Checks how a network controller exposes the combined energy of its network's cores through the
 * block energy capability on its faces. It also checks how the network's stored energy and
 * per-tick flow are read for the terminal. Each test places a controller at the origin with cores
 * beside it and moves energy through the controller's faces. It then ticks the test world so that
 * flow readings come from a tick that has finished.
 */
package dev.caltalin.infrastructure.energy

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.network.EnergyReadout
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import net.minecraft.core.Direction
import net.neoforged.neoforge.capabilities.Capabilities

class NetworkEnergyTest {
    private val world = TestWorld()
    private val controller = at(0, 64, 0)

    /**
     * The tests use the north, up and south faces in turn, and each of them reaches the same
     * network store.
     */
    private fun face(face: Direction) = world.level.getCapability(Capabilities.EnergyStorage.BLOCK, controller, face)!!

    /** What the terminal reads: the network's energy and its records' flow during the last finished tick. */
    private fun readout(): EnergyReadout {
        val energy = NetworkEnergy.at(world.level, controller)!!
        // gameTime minus 1 picks the tick that has already finished. Each connected record gives a
        // pair of taken-in and drawn amounts, and the pairs are summed across records.
        val flow = energy.connected.map { it.flow(world.level.gameTime - 1L) }
        return EnergyReadout(energy.stored(), energy.capacity(), flow.sumOf { it.first }, flow.sumOf { it.second })
    }

    @Test
    fun `the controller takes and gives the energy of its network's cores on its faces`() {
        world.place(controller, NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.energyCore.get())
        world.place(at(-1, 64, 0), NexusItems.energyCore.get())

        // With two cores the fill is still capped at 10,000 for this call.
        assertEquals(10_000, face(Direction.NORTH).receiveEnergy(25_000, false))
        assertEquals(4_000, face(Direction.UP).extractEnergy(4_000, false))
        assertEquals(6_000, face(Direction.SOUTH).energyStored)
        // The capacity is the two cores' 1,000,000 each, added together.
        assertEquals(2_000_000, face(Direction.SOUTH).maxEnergyStored)

        world.breakBlock(at(1, 64, 0))
        world.breakBlock(at(-1, 64, 0))
        // With both cores gone the network has no store left, so its capacity is 0 and fills are
        // refused.
        assertEquals(0, face(Direction.NORTH).maxEnergyStored)
        assertEquals(0, face(Direction.NORTH).receiveEnergy(1_000, false))
    }

    @Test
    fun `the network's balance and autonomy follow what it took in and drew during the last finished tick`() {
        world.place(controller, NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.energyCore.get())
        world.place(at(2, 64, 0), NexusItems.creativeEnergySource.get())
        face(Direction.NORTH).extractEnergy(4_000, false)
        // The source fills the core again during the next tick; the finished tick still reads whole.
        world.tick()

        val gaining = readout()
        assertEquals(EnergyReadout(16_000, 1_000_000, 10_000, 4_000), gaining)
        // The balance is what came in minus what was drawn: 10,000 - 4,000 = 6,000. A positive
        // balance gives no autonomy figure.
        assertEquals(6_000, gaining.balance)
        assertNull(gaining.autonomyTicks)

        world.breakBlock(at(2, 64, 0))
        world.tick()
        // The draw comes before the tick so that it falls in the tick the readout then treats as
        // finished.
        face(Direction.NORTH).extractEnergy(4_000, false)
        world.tick()
        val draining = readout()
        assertEquals(EnergyReadout(12_000, 1_000_000, 0, 4_000), draining)
        // Drawing 4,000 a tick with nothing coming in, 12,000 stored lasts 12,000 / 4,000 = 3
        // ticks.
        assertEquals(3L, draining.autonomyTicks)
    }
}

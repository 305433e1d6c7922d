/*
 * Checks that storage data survives a world restart. The test sets up a network with an energy
 * core, inserts energy, and records the network's identity and the core's reference id. It then
 * reloads CoreStorageData from the restarted server and compares the identity, the stored energy
 * and the claim outcome.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.block.EnergyCoreBlockEntity
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import net.minecraft.core.Direction
import net.neoforged.neoforge.capabilities.Capabilities

class CoreStorageDataTest {
    @Test
    fun `identities, records and claims survive a save and load of the world`() {
        val world = TestWorld()
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.energyCore.get())
        // The energy core sits east of the controller, so it is filled through its WEST side with
        // 500 units.
        Capabilities.EnergyStorage.BLOCK.getCapability(world.level, at(1, 64, 0), null, null, Direction.WEST)!!.receiveEnergy(500, false)
        val network = (world.level.getBlockEntity(at(0, 64, 0)) as NetworkControllerBlockEntity).networkId!!
        val core = (world.level.getBlockEntity(at(1, 64, 0)) as EnergyCoreBlockEntity).referenceId!!
        // The identity is read before the restart so that the reloaded one can be compared with
        // it.
        val identity = CoreStorageData.get(world.server).identities.find(network)

        // restart() gives back a world whose server loads the saved data again, so what follows
        // reads only what was persisted.
        val data = CoreStorageData.get(world.restart().server)
        assertEquals(identity, data.identities.find(network))
        val owner = CoreLocation("minecraft:overworld", at(1, 64, 0))
        // The energy record is looked up as owned by the core's real overworld location, and it
        // must still hold the 500 inserted before the restart.
        assertEquals(500L, data.energy.owned(core, owner)!!.energy.stored)
        // A claim from any other location, here (9, 64, 9), must return null, because the restored
        // record is already owned at (1, 64, 0).
        assertNull(data.energy.claim(core, CoreLocation("minecraft:overworld", at(9, 64, 9))))
    }
}

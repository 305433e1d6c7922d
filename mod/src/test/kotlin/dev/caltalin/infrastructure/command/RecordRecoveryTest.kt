/*
 * Builds a network and a separate storage core, then restarts on the same folder with the region
 * files deleted, so the saved claims outlive their blocks. Operator commands then list the
 * orphaned core and server records, free the core's claim, and the freed id can be claimed again
 * at a new place.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.block.StorageCoreBlockEntity
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class RecordRecoveryTest {
    @Test
    fun `an operator lists a core record whose block is gone and frees it to be claimed again`() {
        val world = TestWorld()
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(1, 64, 1), NexusItems.server.get())
        world.place(at(0, 64, 5), NexusItems.storageCore.get())
        val id = (world.level.getBlockEntity(at(0, 64, 5)) as StorageCoreBlockEntity).coreId!!
        // The world's chunks are lost across a restart, while the saved claims stay.
        world.server.stopServer()
        world.folder.resolve("region").toFile().deleteRecursively()
        // A new world over the same folder loads the saved claims but no blocks.
        val server = TestWorld(world.folder).server
        val source = server.createCommandSourceStack()
        val commands = server.commands.dispatcher

        // Each command returns how many records it listed or freed.
        assertEquals(1, commands.execute("nexus_storage cores orphans", source))
        assertEquals(1, commands.execute("nexus_storage servers orphans", source))
        assertEquals(1, commands.execute("nexus_storage cores free $id", source))
        // Once freed, the core is no longer listed as an orphan.
        assertEquals(0, commands.execute("nexus_storage cores orphans", source))
        // A non-null claim shows the freed id binds to a new location.
        assertNotNull(CoreStorageData.get(server).claim(id, CoreLocation("minecraft:overworld", at(5, 64, 5))))
    }
}

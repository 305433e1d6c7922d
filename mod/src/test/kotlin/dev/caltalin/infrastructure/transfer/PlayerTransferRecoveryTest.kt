/*
 * Checks that items taken from a terminal onto the cursor are not lost or duplicated when the
 * server stops without saving. Each test starts with a terminal open and 40 iron ingots deposited.
 * crash() rebuilds a world on the same folder for the same player, and ironKept sums what the
 * network still stores. The tests compare that sum with the restored cursor.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.TestWorld
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class PlayerTransferRecoveryTest {
    /**
     * Every test starts with the terminal open and 40 iron ingots stored in the network.
     */
    private val fixture = TerminalFixture().apply { open(); deposit(ItemStack(Items.IRON_INGOT, 40)) }
    /**
     * This is the path of the mod's saved data file inside the world folder; the second test swaps
     * it out.
     */
    private val data = fixture.world.folder.resolve("data").resolve("nexus_storage.dat")

    /** The server stops without saving; the player comes back and opens a terminal of a network built again. */
    private fun crash(): TerminalFixture {
        val uuid = fixture.world.player.uuid
        // A new TestWorld on the same folder reads whatever was on disk. Setting the old UUID
        // makes the rejoining player the same one that took the items.
        return TerminalFixture(TestWorld(fixture.world.folder).apply { player.setUUID(uuid) }).apply { open() }
    }

    /**
     * Adds up all stored amounts across core claims and across the cores held by hardware claims,
     * without regard to resource type.
     */
    private fun ironKept(after: TerminalFixture) = CoreStorageData.get(after.world.server).let { data ->
        (data.coreClaims.all + data.hardware.claims.all.mapNotNull { it.core }).sumOf { it.stored().values.sum() }
    }

    @Test
    fun `items taken onto the cursor come back after a crash`() {
        // Takes the stack in row 0, all 40 ingots, onto the cursor.
        fixture.send(TerminalAction.TAKE_STACK, row = 0)
        val after = crash()
        assertTrue(after.menu.carried.`is`(Items.IRON_INGOT) && after.menu.carried.count == 40)
        // After the crash the cursor holds all 40 and storage holds none, so the items exist
        // exactly once.
        assertEquals(0L, ironKept(after))
    }

    @Test
    fun `a take whose receipt the network never saved gives back the cursor from before it`() {
        // The world is saved first, so the data file on disk reflects the state before the take.
        fixture.world.server.saveEverything(false, false, false)
        val before = Files.createTempFile("nexus", ".dat").also { Files.copy(data, it, StandardCopyOption.REPLACE_EXISTING) }
        fixture.send(TerminalAction.TAKE_STACK, row = 0)
        // The data file is overwritten with the pre-take copy, so the restarted network has no
        // record of the take.
        Files.copy(before, data, StandardCopyOption.REPLACE_EXISTING)
        val after = crash()
        assertTrue(after.menu.carried.isEmpty)
        // Without that record the cursor comes back empty, and all 40 ingots are still counted in
        // storage.
        assertEquals(40L, ironKept(after))
    }
}

/*
 * Checks the server block's hardware bays as driven from the terminal. It installs power and a
 * drive, moves a drive together with its contents, empties it into storage and removes it, and
 * steps between two servers. Hardware is placed in the player's inventory and then clicked or
 * shift-clicked through the terminal menu. Bay actions are sent with the bay index as the row and
 * the server view's token.
 */
package dev.caltalin.infrastructure.hardware

import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack

class ServerHardwareSessionTest {
    private val fixture = TerminalFixture()

    /**
     * This is the server view from the client copy, and it is present only after SERVERS has been
     * sent.
     */
    private fun server() = fixture.client.device!!.server!!
    private fun drive(bay: Int) = server().drives.single { it.bay == bay }
    /**
     * Every bay action reads the view's current token afresh from the client.
     */
    private fun bay(action: TerminalAction, bay: Int) = fixture.send(action, row = bay, token = server().token)

    @Test
    fun `server bays install, transport, evacuate and remove a drive, and the cluster readout follows`() {
        fixture.open()
        fixture.send(TerminalAction.SERVERS)
        fixture.give(9, ItemStack(NexusItems.hardware.getValue("power_supply").get()))
        fixture.click(9, ClickType.QUICK_MOVE)
        fixture.give(10, ItemStack(NexusItems.hardware.getValue("storage_drive").get()))
        // A plain click picks the drive up onto the cursor, and the bay action then installs it
        // from there.
        fixture.click(10)
        bay(TerminalAction.INSTALL_HARDWARE, 4)
        assertEquals(1, fixture.client.device!!.cluster!!.powered)
        assertEquals(200L, fixture.client.device!!.cluster!!.supplyPower)
        assertTrue(!server().items[3].isEmpty && !server().items[4].isEmpty && fixture.client.carried.isEmpty)

        // Ten ingots in the drive go out with it and come back where it goes in.
        val record = (fixture.world.level.getBlockEntity(fixture.server) as ServerBlockEntity).record()!!
        // Ten ingots are written straight into the drive's record, and RESYNC brings the client
        // view up to date.
        record.drive(4)!!.apply(mapOf(ResourceKey(ResourceTypeId.ITEM, "minecraft:iron_ingot") to 10L))
        fixture.send(TerminalAction.RESYNC)
        // Transport takes the drive out onto the cursor with its contents still inside.
        bay(TerminalAction.TRANSPORT_DRIVE, 4)
        assertTrue(server().drives.isEmpty() && !fixture.client.carried.isEmpty)
        bay(TerminalAction.INSTALL_HARDWARE, 5)
        assertTrue(drive(5).occupied)
        // Bay 5 now holds the ingots, so removal is refused with drive_occupied until the drive is
        // emptied.
        assertEquals("drive_occupied", server().bays[5].removalProblem)

        bay(TerminalAction.EVACUATE_DRIVE, 5)
        // Evacuation moves the ingots into network storage, so the drive is no longer occupied and
        // the storage listing shows all 10.
        assertTrue(drive(5).evacuating && !drive(5).occupied)
        assertEquals(listOf("item.minecraft.iron_ingot 10"), fixture.also { it.send(TerminalAction.STORAGE) }.rows())
        fixture.send(TerminalAction.SERVERS)
        // The drive's identity is read before removal so that its claim can be checked afterwards.
        val moved = record.items()[5]!!.drive
        bay(TerminalAction.REMOVE_HARDWARE, 5)
        assertTrue(server().items[5].isEmpty && !fixture.client.carried.isEmpty)
        // After removal, the core claims hold no owner for that drive.
        assertNull(CoreStorageData.get(fixture.world.server).coreClaims.owners()[moved])
    }

    @Test
    fun `the terminal's server arrows step to a second server, whose bay takes a drive`() {
        fixture.world.place(at(1, 64, 2), NexusItems.server.get())
        fixture.open()
        fixture.send(TerminalAction.SERVERS)
        val first = server().position
        fixture.send(TerminalAction.NEXT_SERVER)
        val second = server().position
        // NEXT_SERVER moves the view to the other of the two servers on the network.
        assertTrue(second != first && server().total == 2)
        fixture.give(10, ItemStack(NexusItems.hardware.getValue("storage_drive").get()))
        fixture.click(10)
        bay(TerminalAction.INSTALL_HARDWARE, 4)
        // Only the second server's bay 4 holds the drive, because the install went to the server
        // in view.
        val drives = listOf(first, second).map { (fixture.world.level.getBlockEntity(it) as ServerBlockEntity).record()!!.items()[4] != null }
        assertEquals(listOf(false, true), drives)
        fixture.send(TerminalAction.PREVIOUS_SERVER)
        assertEquals(first, server().position)
    }
}

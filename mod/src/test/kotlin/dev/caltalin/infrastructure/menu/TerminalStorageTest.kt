/*
 * Checks moving resources between the player and network storage through the terminal. It covers
 * deposits of a carried stack and by shift-click, and takes of one item or a whole stack. It also
 * covers water carried in a bucket and contents kept over a world restart.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class TerminalStorageTest {
    private val fixture = TerminalFixture()

    @Test
    fun `items deposited by click and by shift-click are listed, and taken back a stack or one at a time`() {
        fixture.open()
        fixture.give(9, ItemStack(Items.IRON_INGOT, 40))
        fixture.give(10, ItemStack(NexusItems.cable.get(), 5))
        // A click picks the ingots up onto the cursor, and DEPOSIT stores whatever is carried.
        fixture.click(9)
        fixture.send(TerminalAction.DEPOSIT)
        fixture.click(10, ClickType.QUICK_MOVE)

        assertTrue(fixture.menu.carried.isEmpty && fixture.world.player.inventory.getItem(10).isEmpty)
        assertEquals(StorageStatus.ONLINE, fixture.client.view!!.status)
        // 40 ingots plus 5 cables make 45 used.
        assertEquals(45L, fixture.client.view!!.used)
        assertEquals(listOf("block.nexus_storage.cable 5", "item.minecraft.iron_ingot 40"), fixture.rows())

        // Row 1 is the ingots, since the cables are listed first.
        fixture.send(TerminalAction.TAKE_ONE, row = 1)
        assertEquals(1, fixture.client.carried.count)
        assertEquals(listOf("block.nexus_storage.cable 5", "item.minecraft.iron_ingot 39"), fixture.rows())
        // A stack take adds the remaining 39 to the 1 already carried, making 40, and the row
        // disappears.
        fixture.send(TerminalAction.TAKE_STACK, row = 1)
        assertTrue(fixture.client.carried.`is`(Items.IRON_INGOT) && fixture.client.carried.count == 40)
        assertEquals(listOf("block.nexus_storage.cable 5"), fixture.rows())
    }

    @Test
    fun `a bucket deposits its water and an empty bucket takes it back`() {
        fixture.open()
        fixture.give(9, ItemStack(Items.WATER_BUCKET))
        fixture.click(9)
        // The filter is switched first so that the listing shows the fluid.
        fixture.send(TerminalAction.FILTER)
        fixture.send(TerminalAction.DEPOSIT)
        // Depositing a water bucket stores 1000 of water and leaves the empty bucket on the
        // cursor.
        assertTrue(fixture.client.carried.`is`(Items.BUCKET))
        assertEquals(listOf("block.minecraft.water 1000"), fixture.rows())

        // With an empty bucket carried, a stack take fills it and removes all 1000.
        fixture.send(TerminalAction.TAKE_STACK, row = 0)
        assertTrue(fixture.client.carried.`is`(Items.WATER_BUCKET))
        assertEquals(emptyList(), fixture.rows())
    }

    @Test
    fun `a network restarted with its blocks lists the contents deposited before`() {
        fixture.open()
        fixture.deposit(ItemStack(Items.IRON_INGOT, 40))
        // The restarted fixture is told its blocks already exist, so it places nothing and only
        // opens the terminal.
        val restarted = TerminalFixture(fixture.world.restart(), built = true).apply { open() }
        assertEquals(listOf("item.minecraft.iron_ingot 40"), restarted.rows())
    }
}

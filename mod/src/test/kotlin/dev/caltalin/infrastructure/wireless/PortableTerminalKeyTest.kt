/*
 * Checks a portable terminal against its paired network from start to finish. The fixture opens a
 * terminal, puts 40 iron ingots in it and closes it. The player then pairs a portable terminal by
 * using it on the block at the origin while sneaking. Using the item in range reopens that
 * network's terminal from the inventory, and leaving range or breaking that block closes it on the
 * next tick.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class PortableTerminalKeyTest {
    private val fixture = TerminalFixture()
    private val player = fixture.world.player

    /**
     * Uses the held item through the server's game mode, then ticks so that the menu it opens is
     * in place before anything is asserted.
     */
    private fun useTerminal() {
        player.gameMode.useItem(player, player.level(), player.mainHandItem, InteractionHand.MAIN_HAND)
        fixture.world.tick()
    }

    @Test
    fun `a paired portable terminal opens its network's terminal from the inventory and closes when the link is lost`() {
        fixture.open()
        fixture.deposit(ItemStack(Items.IRON_INGOT, 40))
        player.closeContainer()
        fixture.world.use(at(0, 64, 0), ItemStack(NexusItems.portableTerminal.get()), sneaking = true)
        // Twenty blocks from the paired block is within reach, so the terminal opens with the
        // stored ingots.
        player.setPos(20.5, 64.0, 0.5)
        useTerminal()
        assertEquals(listOf("item.minecraft.iron_ingot 40"), fixture.rows())

        // A hundred blocks out is past the link's reach, so the tick alone returns the player to
        // the inventory menu, without any close call.
        player.setPos(100.5, 64.0, 0.5)
        fixture.world.tick()
        assertSame(player.inventoryMenu, player.containerMenu)
        player.setPos(0.5, 64.0, 0.5)
        useTerminal()
        assertIs<NexusTerminalMenu>(player.containerMenu)
        // Breaking the paired block ends the link even though the player is standing beside it.
        fixture.world.breakBlock(at(0, 64, 0))
        fixture.world.tick()
        assertSame(player.inventoryMenu, player.containerMenu)
    }
}

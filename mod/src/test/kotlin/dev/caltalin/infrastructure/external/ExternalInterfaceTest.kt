/*
 * Checks that a chest reached through an external interface appears in a network terminal and can
 * be taken from. It also checks that the interface's own terminal switches its mode. The setup
 * puts 20 iron ingots in a chest one block north of the cell where the interface goes. It then
 * ticks once before any terminal is opened.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.ChestBlockEntity

class ExternalInterfaceTest {
    private val fixture = TerminalFixture()
    private val chest = at(2, 64, -2)
    private val face = at(2, 64, -1)

    init {
        fixture.world.level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState())
        (fixture.world.level.getBlockEntity(chest) as ChestBlockEntity).setItem(0, ItemStack(Items.IRON_INGOT, 20))
        // Clicking the south face of the cell places the interface facing north, onto the chest.
        fixture.world.use(face, ItemStack(NexusItems.externalInterface.get()), Direction.SOUTH)
        fixture.world.tick()
    }

    @Test
    fun `a chest behind an external interface is listed and taken from`() {
        fixture.open()
        // The chest's 20 ingots are listed like any other stored resource.
        assertEquals(listOf("item.minecraft.iron_ingot 20"), fixture.rows())
        fixture.send(TerminalAction.TAKE_ONE, row = 0)
        assertEquals(listOf("item.minecraft.iron_ingot 19"), fixture.rows())
        // A second click at once is taken too.
        fixture.send(TerminalAction.TAKE_ONE, row = 0)
        // The count is read in the chest itself, where two takes leave 18.
        assertEquals(18, (fixture.world.level.getBlockEntity(chest) as ChestBlockEntity).getItem(0).count)
    }

    @Test
    fun `the interface's own terminal cycles its mode`() {
        fixture.open(face)
        // Opening at the interface's position gives its device view, which starts in STORAGE mode;
        // one press moves it to MACHINE.
        assertEquals("STORAGE", fixture.client.device!!.interfaceMode)
        fixture.send(TerminalAction.INTERFACE_MODE)
        assertEquals("MACHINE", fixture.client.device!!.interfaceMode)
    }
}

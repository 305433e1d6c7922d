/*
 * Exercises the main terminal screen through TerminalScreenFixture. Each test opens the screen,
 * feeds it mouse and key events, and advances paired server and client ticks with frame(). It then
 * checks the client copy of the view, the player's inventory, the terminal's rows, or what one
 * render recorded as texts, items and tooltips. Shift is pressed through the global InputConstants
 * state, which the fixture's close releases after every test. A draw at a chosen mouse position is
 * how tooltips are produced and read.
 */
package dev.caltalin.presentation.terminal

import com.mojang.blaze3d.platform.InputConstants
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.network.TerminalSort
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusResourceSlot
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusSidebarItem
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.level.block.Blocks
import org.lwjgl.glfw.GLFW

class NexusTerminalScreenTest {
    private val fixture = TerminalScreenFixture()

    @AfterTest
    fun close() = fixture.close()

    @Test
    fun `the storage grid deposits the carried stack, takes a stack or one, and quick-deposits the slots shift-dragged over`() {
        val screen = fixture.open()
        fixture.terminal.give(9, ItemStack(Items.IRON_INGOT, 40))
        fixture.terminal.give(10, ItemStack(Items.DIAMOND, 3))
        fixture.terminal.give(11, ItemStack(Items.STONE, 5))
        val (x, y) = fixture.inventory(9)
        // A plain click on inventory slot 9 lifts its 40 iron ingots onto the cursor.
        screen.mouseClicked(x, y, 0)
        fixture.frame()
        val slots = fixture.widgets<NexusResourceSlot>()
        // A left click on the grid deposits everything carried, so the cursor is empty after the
        // next tick.
        fixture.click(slots[0])
        fixture.frame()
        assertTrue(fixture.client.carried.isEmpty)
        // Hovering five pixels into the slot yields its tooltip, while the item itself is drawn
        // two pixels inside the slot.
        val graphics = fixture.draw(slots[0].x + 5, slots[0].y + 5)
        assertTrue(graphics.items.any { it.stack.`is`(Items.IRON_INGOT) && it.x == slots[0].x + 2f && it.y == slots[0].y + 2f })
        assertEquals(listOf("item.minecraft.iron_ingot", "gui.nexus_storage.stored"), graphics.tooltips.last().lines)

        // Button 1, the right button, takes a single item out of the grid.
        fixture.click(slots[0], 1)
        assertEquals(1, fixture.client.carried.count)
        fixture.frame()
        // With one item carried, this click puts it back; the next left click on the slot takes a
        // full stack, which here is all 40 ingots.
        fixture.click(slots[0])
        fixture.frame()
        fixture.click(slots[0])
        assertEquals(40, fixture.client.carried.count)
        fixture.frame()
        // Puts the 40 ingots back, so all three kinds are stored for the row check at the end.
        fixture.click(slots[0])

        // With shift held, the press on slot 10 and the drag to slot 11 quick-deposit each slot
        // passed over.
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true)
        val (dragX, dragY) = fixture.inventory(10)
        val (endX, endY) = fixture.inventory(11)
        screen.mouseClicked(dragX, dragY, 0)
        screen.mouseDragged(endX, endY, 0, 18.0, 0.0)
        screen.mouseReleased(endX, endY, 0)
        fixture.frame()
        assertTrue(listOf(10, 11).all { fixture.world.player.inventory.getItem(it).isEmpty })
        // Rows read as key and amount in the default name order, so stone's block key comes before
        // the two item keys.
        assertEquals(listOf("block.minecraft.stone 5", "item.minecraft.diamond 3", "item.minecraft.iron_ingot 40"), fixture.terminal.rows())
    }

    @Test
    fun `search is sent three ticks after the last key, filter and sort cycle, and the grid scrolls by wheel, drag and keys`() {
        val screen = fixture.open()
        // The 59 stones get distinct custom data numbers, so each is its own row; with the two
        // ingots that makes 60 entries, enough for the grid to scroll by exactly one row, as the
        // drag to the bottom shows.
        repeat(59) { fixture.terminal.deposit(ItemStack(Items.STONE).apply { set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putInt("n", it) })) }) }
        fixture.terminal.deposit(ItemStack(Items.IRON_INGOT, 2))
        fixture.frame()
        val slot = fixture.widgets<NexusResourceSlot>()[0]
        // A negative vertical wheel amount scrolls down one row.
        screen.mouseScrolled(slot.x + 2.0, slot.y + 2.0, 0.0, -1.0)
        fixture.frame()
        assertEquals(1, fixture.client.view!!.scrollRow)
        screen.keyPressed(GLFW.GLFW_KEY_HOME, 0, 0)
        fixture.frame()
        assertEquals(0, fixture.client.view!!.scrollRow)
        val bar = fixture.widgets<NexusScrollbar>().single()
        // Pressing near the top of the thumb and dragging to the bar's bottom end lands on the
        // last row, which is row 1 here.
        screen.mouseClicked(bar.x + 2.0, bar.y + 1.0, 0)
        screen.mouseDragged(bar.x + 2.0, bar.y + bar.height - 1.0, 0, 0.0, 80.0)
        screen.mouseReleased(bar.x + 2.0, bar.y + bar.height - 1.0, 0)
        fixture.frame()
        assertEquals(1, fixture.client.view!!.scrollRow)

        fixture.click(fixture.widgets<NexusSearchField>().single())
        "iron".forEach { screen.charTyped(it, 0) }
        // Two ticks after the last key the query is still unsent; the third tick sends it, and the
        // server then returns only the iron row.
        fixture.frame(2)
        assertEquals("", fixture.client.view!!.query)
        fixture.frame()
        assertEquals(listOf("item.minecraft.iron_ingot 2"), fixture.terminal.rows())

        // Each click advances its cycle one step, items to fluids and name to quantity, and the
        // button labels follow the new values.
        fixture.click("filter.items")
        fixture.click("sort.name")
        fixture.frame()
        assertEquals(TerminalResourceFilter.FLUIDS to TerminalSort.QUANTITY, fixture.client.view!!.filter to fixture.client.view!!.sort)
        assertEquals(listOf("filter.fluids", "sort.quantity"), listOf("filter.fluids", "sort.quantity").map { fixture.widget(it).message.string.removePrefix("gui.nexus_storage.") })
    }

    @Test
    fun `a terminal's sidebar offers every mode, an external interface's only its network view with its interface mode`() {
        fixture.open()
        // A terminal's sidebar has one entry per mode, nine in all.
        assertEquals(9, fixture.widgets<NexusSidebarItem>().size)
        fixture.click("tab.crafting")
        fixture.frame()
        assertEquals(TerminalMode.CRAFTING, fixture.client.view!!.mode)
        assertTrue((fixture.widget("tab.crafting") as NexusButton).isSelected)

        val face = at(2, 64, -1)
        // The chest is placed first, one block north of the face where the external interface item
        // is used.
        fixture.world.level.setBlockAndUpdate(at(2, 64, -2), Blocks.CHEST.defaultBlockState())
        fixture.world.use(face, ItemStack(NexusItems.externalInterface.get()), Direction.SOUTH)
        fixture.open(face)
        assertEquals(listOf("gui.nexus_storage.tab.network"), fixture.widgets<NexusSidebarItem>().map { it.message.string })
        // The interface mode button changes the mode in the client's device readout, here to
        // MACHINE.
        fixture.click("interface_mode")
        assertEquals("MACHINE", fixture.client.device!!.interfaceMode)
    }

    @Test
    fun `the footer sums up the network, and once it goes offline says why and covers the grid with the access warning`() {
        val screen = fixture.open()
        // The panel is 256 high and centred vertically, and the footer text sits 244 pixels below
        // its top; for a screen 300 high that is 22 + 244 = 266.
        val footerY = (screen.height - 256) / 2 + 244f
        assertTrue(fixture.draw().texts.any { it.text == "gui.nexus_storage.footer" && it.y == footerY })
        // Breaking the block at the origin takes the network offline, which the next tick brings
        // to the client.
        fixture.world.breakBlock(at(0, 64, 0))
        fixture.frame()
        // The mouse is placed on the footer line, so the last tooltip is the access warning.
        val graphics = fixture.draw(screen.width / 2, footerY.toInt() + 2)
        // The fixture's server has no processor, which the footer and the warning name.
        assertEquals(2, graphics.texts.count { it.text == "gui.nexus_storage.access.server_no_processor" })
        // The warning draws the server item in place of the grid, which then has no resource
        // slots.
        assertTrue(graphics.items.any { it.stack.`is`(NexusItems.server.get()) } && fixture.widgets<NexusResourceSlot>().isEmpty())
        assertEquals("gui.nexus_storage.access.server_no_processor", graphics.tooltips.last().lines.first())
    }

    @Test
    fun `a network notice shows over the open screen`() {
        fixture.open()
        // Toasts already queued are cleared, so the render shows only the notice caused by the
        // placements below.
        fixture.minecraft.toasts.clear()
        // A cable, then a second controller beside it, produce the merge-refused notice that the
        // render looks for.
        fixture.world.place(at(2, 64, -1), NexusItems.cable.get())
        fixture.world.place(at(3, 64, -1), NexusItems.controller.get())
        // Toasts are drawn over the screen's render into the same recorded graphics.
        val graphics = fixture.draw().also { fixture.minecraft.toasts.render(it) }
        assertTrue(graphics.texts.any { it.text == "gui.nexus_storage.notice.merge_refused" })
    }
}

/*
 * Drives the monitor wall editor with simulated mouse and key input. `open` has the player use a
 * panel, points the client at the client level, and shows a `MonitorEditorScreen` for the menu
 * that the use opened. The editor is 576 × 408 and centred, so each point clicked is an offset
 * from its top-left corner. The test builds a layout, saves it, and checks it on both the server
 * and the client panel. It then shows that a save from an editor opened before another save is
 * refused as stale.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

class MonitorEditorScreenTest {
    private val world = TestWorld()
    private val client = Minecraft.getInstance()

    private fun open(): MonitorEditorScreen {
        // The use must hit a panel of the wall, which is placed before `open` is called.
        world.use(at(2, 65, -2))
        client.level = world.player.client().level()
        client.setScreen(MonitorEditorScreen(world.player.client().containerMenu as MonitorEditorMenu, world.player.client().inventory, Component.empty()))
        return client.screen as MonitorEditorScreen
    }

    @Test
    fun `tiles placed, moved, resized, deleted and nudged in the editor are saved against the wall's revision and shown by its panels`() {
        // Looking north, the panels face south: the wall is three wide and two high, its root the top-left (west) panel.
        (0..2).forEach { x -> (65..66).forEach { y -> world.place(at(x, y, -2), NexusItems.monitorPanel.get()) } }
        val root = at(0, 66, -2)
        var screen = open()
        assertEquals(MonitorLayout(3, 2), (world.player.client().containerMenu as MonitorEditorMenu).initial)
        // The 576 × 408 editor is centred; its canvas starts at 164, 44 with 130-pixel cells for a 3 × 2 wall.
        val left = (client.window.guiScaledWidth - 576) / 2.0
        val top = (client.window.guiScaledHeight - 408) / 2.0
        // For example, cell(1.5, 0.5) is at left+359, top+109, the middle of the second column in
        // the top row.
        fun cell(x: Double, y: Double) = doubleArrayOf(left + 164 + x * 130, top + 44 + y * 130)
        fun click(point: DoubleArray, button: Int = 0) = screen.mouseClicked(point[0], point[1], button)
        fun drag(from: DoubleArray, to: DoubleArray) {
            // A press, one drag event carrying the full offset, then a release at the target form
            // one gesture.
            click(from); screen.mouseDragged(to[0], to[1], 0, to[0] - from[0], to[1] - from[1]); screen.mouseReleased(to[0], to[1], 0)
        }
        // Library rows are 24 pixels apart from top+50, and the widget's ordinal gives its row.
        fun library(row: Int) = screen.mouseClicked(left + 20, top + 50 + row * 24, 0)

        library(MonitorWidget.MEMORY.ordinal)
        // The memory widget chosen from the library is placed in the top-left cell and then
        // dragged one column right.
        click(cell(0.5, 0.5))
        drag(cell(0.5, 0.5), cell(1.5, 0.5))
        // Grabbing x=1.99, just inside the tile's right edge, and dragging one cell right widens
        // it to span columns 1 and 2.
        drag(cell(1.99, 0.5), cell(2.99, 0.5))
        library(MonitorWidget.JOBS.ordinal)
        // The jobs tile is placed in the lower-left cell, and the right click that follows deletes
        // it, so it is absent from the expected layout.
        click(cell(0.5, 1.5))
        click(cell(0.5, 1.5), 1)
        click(cell(1.5, 0.5))
        // The click before this selects the memory tile again, and the key press moves it down to
        // row 1, giving the expected tile (MEMORY, 1, 1, 2, 1).
        screen.keyPressed(264, 0, 0)
        // The save button sits 60 pixels from the editor's right edge and 20 from its bottom.
        screen.mouseClicked(left + 576 - 60, top + 408 - 20, 0)
        // The tick lets the screen close once the save has been accepted.
        screen.tick()

        val layout = MonitorLayout(3, 2, listOf(MonitorTile(MonitorWidget.MEMORY, 1, 1, 2, 1)))
        assertNull(client.screen)
        assertEquals(layout, (world.level.getBlockEntity(root) as MonitorPanelBlockEntity).visibleLayout())
        assertEquals(layout, (world.player.client().level().getBlockEntity(root) as MonitorPanelBlockEntity).visibleLayout())

        // A save from an editor opened before another save landed is refused as stale.
        screen = open()
        val other = MonitorLayout(3, 2, listOf(MonitorTile(MonitorWidget.ENERGY, 0, 0)))
        // This change lands at revision 1, which is the revision the freshly opened editor was
        // loaded against, so the editor's later save no longer matches the wall's revision.
        assertTrue((world.level.getBlockEntity(root) as MonitorPanelBlockEntity).configure(1L, other))
        screen.mouseClicked(left + 576 - 60, top + 408 - 20, 0)
        // A status of 2 on the client menu goes with the stale message checked below.
        assertEquals(2, (world.player.client().containerMenu as MonitorEditorMenu).status)
        val graphics = GuiGraphics(client, client.renderBuffers().bufferSource())
        screen.render(graphics, 0, 0, 0f)
        assertTrue(graphics.texts.any { it.text == "gui.nexus_storage.monitor_editor.stale" })
        // The wall keeps the layout from the change that landed, not the editor's.
        assertEquals(other, (world.level.getBlockEntity(root) as MonitorPanelBlockEntity).visibleLayout())
        client.setScreen(null)
    }
}

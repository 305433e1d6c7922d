/*
 * Checks the terminal's specialised views through TerminalScreenFixture. It covers the server bays
 * that hardware is put into, the monitor cards, the settings that change stored preferences, and
 * the technology stages. It also covers which view opens when different network blocks are used.
 * Hover positions are worked out from the centred 432 by 256 terminal panel, and each draw records
 * the texts, items and tooltips that the assertions read. Preferences and the GUI scale that a
 * test changes are set back before it ends.
 */
package dev.caltalin.presentation.terminal

import com.mojang.blaze3d.platform.InputConstants
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.network.TechnologyStageReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.widget.NexusItemButton
import dev.caltalin.presentation.widget.NexusMachineSlot
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.lwjgl.glfw.GLFW

class TerminalModesTest {
    private val fixture = TerminalScreenFixture()

    @AfterTest
    fun close() = fixture.close()

    /**
     * Looks up a hardware item by its registry id; getValue throws if that id is absent from the
     * map.
     */
    private fun hardware(id: String) = NexusItems.hardware.getValue(id).get()

    @Test
    fun `the servers view shows the bays, installs what is carried or shift-clicked, and a drive dragged out lands in the slot let go over`() {
        val screen = fixture.open()
        fixture.click("tab.servers")
        fixture.terminal.give(9, ItemStack(hardware("power_supply")))
        fixture.terminal.give(10, ItemStack(hardware("storage_drive")))
        // Shift-clicking slot 9 installs its power supply at once; the plain click on slot 10 only
        // lifts the storage drive onto the cursor, and the click on bay 4 then installs it.
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true)
        fixture.inventory(9).let { (x, y) -> screen.mouseClicked(x, y, 0) }
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false)
        fixture.inventory(10).let { (x, y) -> screen.mouseClicked(x, y, 0) }
        fixture.frame()
        val bays = fixture.widgets<NexusMachineSlot>()
        // The server view draws eight bays.
        assertEquals(8, bays.size)
        fixture.click(bays[4])
        fixture.frame()
        // An installed drive is drawn six pixels inside its bay.
        assertTrue(fixture.draw().items.any { it.stack.`is`(hardware("storage_drive")) && it.x == bays[4].x + 6f })
        assertTrue(fixture.world.player.inventory.getItem(9).isEmpty && !fixture.client.device!!.server!!.items[3].isEmpty)

        val (x, y) = fixture.inventory(20)
        // Clicking the occupied bay again with an empty cursor takes the drive out; dragging and
        // releasing over inventory slot 20 puts it there.
        fixture.click(bays[4])
        // An empty drive is removed, as its hint says, not transported.
        assertEquals(TerminalAction.REMOVE_HARDWARE, TestWorld.actions.last().action)
        screen.mouseDragged(x, y, 0, 10.0, 60.0)
        screen.mouseReleased(x, y, 0)
        fixture.frame()
        assertTrue(fixture.world.player.inventory.getItem(20).`is`(hardware("storage_drive")) && fixture.client.carried.isEmpty)
    }

    @Test
    fun `the monitor draws a card per diagnostic, the settings switch preferences, and the technology view shows a stage per button`() {
        val screen = fixture.open()
        fixture.click("tab.monitor")
        fixture.frame()
        // Card columns start 104 pixels into the panel and are 77 apart, so left + 104 + 77 * 2 +
        // 5 hovers the third card, which is energy.
        val left = (screen.width - 432) / 2
        val top = (screen.height - 256) / 2
        val monitor = fixture.draw(left + 104 + 77 * 2 + 5, top + 60)
        assertEquals(listOf("storage", "fluids", "energy", "machines").map { "gui.nexus_storage.diagnostic.short_$it" },
            monitor.texts.map { it.text }.filter { it.startsWith("gui.nexus_storage.diagnostic.short_") })
        assertEquals("gui.nexus_storage.diagnostic.energy", monitor.tooltips.last().lines.first())

        fixture.click("tab.settings")
        fixture.frame()
        // Each click flips or cycles one preference; the second clicks below and the saved scale
        // set them back.
        fixture.click("settings.animations")
        fixture.click("settings.font")
        // The 854 by 480 window fits the terminal only at the automatic scale, so scale 1 cycles to it.
        val scale = fixture.minecraft.options.guiScale().get()
        fixture.minecraft.options.guiScale().set(1)
        fixture.click("settings.gui_scale")
        assertEquals(Triple(false, NexusFonts.Choice.MINECRAFT, 0), Triple(TerminalPreferences.animations.get(), TerminalPreferences.font.get(), fixture.minecraft.options.guiScale().get()))
        fixture.click("settings.animations")
        fixture.click("settings.font")
        fixture.minecraft.options.guiScale().set(scale)

        fixture.click("tab.technology")
        // Two stages: generation 1 available, and generation 2 unavailable with one diamond
        // machine entry marked false.
        val ready = TechnologyStageReadout(1, ItemStack(Items.STONE), true, emptyList(), emptyList(), 0, 0, emptyList())
        val machine = TechnologyStageReadout.Entry(ItemStack(Items.DIAMOND), false)
        fixture.update { copy(technology = listOf(ready, ready.copy(generation = 2, available = false, machines = listOf(machine)))) }
        fixture.frame()
        // Selects the second stage; the hover at left + 110 + 5, top + 86 + 5 lands on its machine
        // entry, whose tooltip is the diamond.
        fixture.click(fixture.widgets<NexusItemButton>()[1])
        val technology = fixture.draw(left + 110 + 5, top + 86 + 5)
        assertTrue(technology.texts.map { it.text }.containsAll(listOf("gui.nexus_storage.technology.stage_2", "gui.nexus_storage.technology.missing_machine")))
        assertEquals(listOf("item.minecraft.diamond"), technology.tooltips.last().lines)
    }

    @Test
    fun `using a server, a core, an inlet or a capability storage opens the terminal on its own view`() {
        fixture.world.place(at(0, 64, 1), NexusItems.energyCore.get())
        fixture.world.place(at(1, 64, -1), NexusItems.capabilityStorage.get())
        fixture.world.place(at(2, 64, -1), NexusItems.energyInlet.get(), Direction.SOUTH)
        // Opens the terminal at the used block, ticks once, and returns the text keys drawn.
        fun texts(position: BlockPos) = fixture.open(position).let { fixture.frame(); fixture.draw().texts.map { it.text } }
        // The core shows the local device panel with the storage meter; the energy core shows that
        // panel without the meter.
        assertTrue(texts(fixture.terminal.core).containsAll(listOf("gui.nexus_storage.local_device", "gui.nexus_storage.local_storage_meter")))
        assertTrue(texts(at(0, 64, 1)).let { "gui.nexus_storage.local_device" in it && "gui.nexus_storage.local_storage_meter" !in it })
        assertTrue("gui.nexus_storage.inlet.future_importer" in texts(at(2, 64, -1)))
        texts(at(1, 64, -1))
        // The capability storage opens on the machines view with nine machine slots.
        assertEquals(TerminalMode.MACHINES to 9, fixture.client.view!!.mode to fixture.widgets<NexusMachineSlot>().size)

        texts(fixture.terminal.server.above())
        // From the view opened at the block above the server, the installed machines button leads
        // to the host view, and the network tab leads to the network view.
        val modes = listOf("installed_machines", "tab.network").map { fixture.click(it); fixture.frame(); fixture.client.view!!.mode }
        assertEquals(listOf(TerminalMode.HOST, TerminalMode.NETWORK), modes)
    }
}

/*
 * Tests the monitoring wall, a 3 by 3 block structure tied to a network. The first test blocks one
 * of its cells so nothing is placed, clears the cell so all nine cells appear, compares the server
 * frame with the client's copy and the drawn text, checks reach from the wall's middle, and breaks
 * one cell to remove the whole wall for one dropped item. The second runs a smelting job and
 * checks the screen shows memory, consumption over supply, the machine diagnostic and the job's
 * row. drawn renders the open screen once and hands back the graphics it drew into.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.infrastructure.menu.MonitoringMenu
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.monitoring.MonitoringScreen
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class MonitoringBlockTest {
    private val world = TestWorld()

    @Test
    fun `a monitoring wall is placed whole or not at all, shows its network's live frame on its screen and breaks whole`() {
        // Looking north, the wall faces south: its cells run west and up from the root, its port is
        // at the middle cell's back.
        world.place(at(-1, 65, -3), NexusItems.controller.get(), Direction.EAST)
        // Storage and energy cores on the network give the frame capacities to show.
        world.place(at(-1, 65, -4), NexusItems.storageCore.get())
        world.place(at(-1, 66, -3), NexusItems.energyCore.get())
        // The cable sits in the wall's top-west cell, so the placement below must fail.
        world.place(at(-2, 66, -2), NexusItems.cable.get())
        world.place(at(0, 64, -2), NexusItems.monitoring.get())
        // Air at the root shows no part of the wall was left behind.
        assertTrue(world.level.getBlockState(at(0, 64, -2)).isAir)

        world.breakBlock(at(-2, 66, -2))
        world.place(at(0, 64, -2), NexusItems.monitoring.get())
        // Nine cells: columns 0, -1 and -2 at heights 64 to 66, all at z -2.
        val cells = (0..2).flatMap { column -> (64..66).map { y -> at(-column, y, -2) } }
        assertTrue(cells.all { world.level.getBlockState(it).block is MonitoringBlock })

        // Any cell opens the screen; this is the top-west one.
        world.use(at(-2, 66, -2))
        world.tick(20)
        val frame = (world.level.getBlockEntity(at(0, 64, -2)) as MonitoringBlockEntity).frame
        assertEquals("ONLINE", frame.status)
        // After the ticks the client's copy of the frame equals the server's.
        assertEquals(frame, (world.player.client().level().getBlockEntity(at(0, 64, -2)) as MonitoringBlockEntity).frame)
        val texts = drawn().texts.map { it.text }
        // Capacities are drawn after "/ " with the decimal label, so the match needs that exact
        // form.
        assertTrue("/ ${DisplayAmounts.decimal(frame.storageCapacity)}" in texts && "/ ${DisplayAmounts.decimal(frame.energyCapacity)}" in texts, texts.toString())
        // Reach is measured from the wall's middle: 8.5 blocks west of it the screen stays open.
        world.player.setPos(-9.0, 65.5, -1.5)
        world.tick()
        // Still open after the tick that checks reach.
        assertTrue(world.player.containerMenu is MonitoringMenu)

        // Breaking the middle cell takes down all nine.
        world.breakBlock(at(-1, 65, -2))
        assertTrue(cells.all { world.level.getBlockState(it).isAir })
        // The whole wall gives back a single item.
        assertEquals(1, world.drops().count { it.item == NexusItems.monitoring.get() })
    }

    @Test
    fun `the monitoring screen draws the running job, the servers' memory and the energy the network draws`() {
        val fixture = TerminalFixture(world)
        // The creative source feeds the network so the job runs and draws energy.
        world.place(at(-1, 64, 0), NexusItems.creativeEnergySource.get())
        world.place(at(0, 65, 0), NexusItems.energyCore.get())
        world.place(at(-1, 64, -1), NexusItems.monitoring.get(), Direction.SOUTH)
        (world.level.getBlockEntity(fixture.core) as StorageCoreBlockEntity).storageRecord()!!
            .apply(mapOf(ItemResourceCodec(world.level.registryAccess()).key(ItemStack(Items.RAW_IRON)) to 4L))
        fixture.open()
        // The furnace goes from slot 9 to the cursor and is then installed as the server's
        // machine.
        fixture.give(9, ItemStack(Items.FURNACE))
        fixture.click(9)
        fixture.send(TerminalAction.INSTALL_MACHINE)
        fixture.send(TerminalAction.CRAFTING)
        // Previews 4 of the first crafting row, iron ingots from the raw iron stocked above.
        fixture.send(TerminalAction.PREVIEW, quantity = 4)
        fixture.send(TerminalAction.CONFIRM, token = fixture.client.preview!!.token)
        // Opens the monitoring screen through one of the wall's cells.
        world.use(at(0, 65, -1))
        world.tick(20)
        val frame = (world.player.client().level().getBlockEntity(at(-1, 64, -1)) as MonitoringBlockEntity).frame
        val graphics = drawn()
        val texts = graphics.texts.map { it.text }
        // Memory is drawn with the byte-unit label, so the byte text must be among the drawn
        // strings.
        assertTrue(frame.memory > 0 && frame.consumption > 0 && DisplayAmounts.bytes(frame.memory) in texts, texts.toString())
        // Consumption and supply are drawn as one "used / total" text.
        assertTrue("${DisplayAmounts.decimal(frame.consumption)} / ${DisplayAmounts.decimal(frame.supply)}" in texts, texts.toString())
        // The furnace is busy with the job's operation; nothing waits for a machine.
        assertEquals(NetworkDiagnostic(NetworkDiagnostic.Kind.MACHINES, 1L, 1L), frame.diagnostics.last())
        // The job's row: its product's icon, and its amount before the name the row's width cuts.
        assertEquals(listOf(Items.IRON_INGOT), graphics.items.map { it.stack().item })
        // Only the start is checked, since where the name is cut depends on the row's width.
        assertTrue(texts.any { it.startsWith("4 item.minecraft.iron") }, texts.toString())
    }

    /** What the monitoring screen the player opened draws. */
    private fun drawn(): GuiGraphics {
        val client = Minecraft.getInstance()
        // The screen draws from the client instance's level, so it is pointed at the test client's
        // level first.
        client.level = world.player.client().level()
        client.setScreen(MonitoringScreen(world.player.client().containerMenu as MonitoringMenu, world.player.client().inventory, Component.empty()))
        val graphics = GuiGraphics(client, client.renderBuffers().bufferSource())
        // Rendered once with the mouse at the corner and no partial tick.
        client.screen!!.render(graphics, 0, 0, 0f)
        // Closed again so the next call starts from no screen.
        client.setScreen(null)
        return graphics
    }
}

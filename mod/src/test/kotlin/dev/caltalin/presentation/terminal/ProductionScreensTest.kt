/*
 * Each test follows the same order. A click on a terminal row or dialog button is made, then the
 * recorded action is checked. Next the matching preview or device payload is fed in by hand, and
 * finally a tick is run so that the screen the reply leads to becomes current. The dialogs chain
 * into one another: quantity leads to preview and then back to the terminal; a job row leads to
 * the job screen and its plan pages; a machine row leads to the machine screen, its configuration
 * and back. Only the device view closes everything when its machine screen closes.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.TestWorld
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.TerminalProductionSession
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.DeviceMachine
import dev.caltalin.infrastructure.network.DeviceOperation
import dev.caltalin.infrastructure.network.DeviceReadout
import dev.caltalin.infrastructure.network.JobReadout
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusJobRow
import dev.caltalin.presentation.widget.NexusListRow
import dev.caltalin.presentation.widget.NexusResourceSlot
import dev.caltalin.presentation.widget.NexusSearchField
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.lwjgl.glfw.GLFW

/**
 * The crafting and job dialogs. The client copy gets the rows and previews as the server would
 * send them, and the actions the dialogs send are read where the server receives them.
 */
class ProductionScreensTest {
    private val fixture = TerminalScreenFixture()
    private val client get() = fixture.client

    @AfterTest
    fun close() = fixture.close()

    /**
     * Reduces the last recorded action to action, row, quantity, token and strategy, in that
     * order, so one assertEquals checks all five.
     */
    private fun sent() = TestWorld.actions.last().let { listOf(it.action, it.row, it.quantity, it.token, it.strategy) }

    /**
     * Builds a preview payload stamped with the client's container and session ids. The defaults
     * make an informational reply with no plan, job or machine, for part 0.
     */
    private fun preview(plan: UUID? = null, lines: List<Component> = emptyList(), suggested: Int? = null, job: JobReadout? = null, part: Int = 0, informational: Boolean = true, machine: MachineReadout? = null) =
        client.applyPreview(CraftPreviewPayload(client.containerId, client.sessionId, plan, lines, suggested, informational, job, machine, part))

    /**
     * A configurable furnace readout with one "mode" setting that offers two choices, the first
     * selected; the machine test and the device test both use it.
     */
    private val machine = MachineReadout(
        UUID.randomUUID(), ItemStack(Items.STONE), "minecraft:furnace", Component.literal("Smelting"), Component.empty(), Component.empty(), true,
        DeviceOperation(ItemStack(Items.IRON_INGOT), 5, 0, JobState.RUNNING), emptyList(), emptyList(), null, false, 0, emptyList(), 0, "", 0, canConfigure = true,
        settings = listOf(MachineReadout.Setting("mode", Component.literal("Mode"), listOf(Component.literal("Fuel first"), Component.literal("Ore first")), 0, true)),
    )

    /**
     * The tab is clicked before the rows are injected, so the view copied by update already
     * carries that tab's mode.
     */
    private fun open(mode: String, row: TerminalRow) {
        fixture.open()
        fixture.click("tab.$mode")
        fixture.update { copy(rows = listOf(row)) }
        fixture.frame()
    }

    @Test
    fun `a crafting row opens the quantity dialog, whose plan opens the preview, whose confirm sends the plan`() {
        // A producible iron row with nothing stored; clicking its slot opens the quantity dialog.
        open("crafting", TerminalRow(0, ItemStack(Items.IRON_INGOT), 0, producible = true))
        fixture.click(fixture.widgets<NexusResourceSlot>()[0])
        val dialog = assertIs<NexusCraftQuantityScreen>(fixture.minecraft.screen)
        // One Backspace empties the field's one-character default, so typing gives 12, and the two
        // increases and one decrease leave 13.
        dialog.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0)
        "12".forEach { dialog.charTyped(it, 0) }
        fixture.click("quantity_increase")
        fixture.click("quantity_increase")
        fixture.click("quantity_decrease")
        // The balanced strategy chosen here is what the later actions carry in their strategy
        // field.
        fixture.click("craft.strategy.balanced")
        assertEquals("13", fixture.widgets<NexusSearchField>().single().value)

        // The maximum control sends a CRAFTABLE request; the reply suggests 64, which replaces 13
        // in the field, and its line of text is drawn.
        fixture.click("craft.maximum_control")
        assertEquals(listOf(TerminalAction.CRAFTABLE, 0, 1, null, ProductionStrategy.BALANCED), sent())
        preview(lines = listOf(Component.literal("At most 64")), suggested = 64)
        fixture.frame()
        assertEquals("64", fixture.widgets<NexusSearchField>().single().value)
        assertTrue(fixture.draw().texts.any { it.text == "At most 64" })

        // Plan sends PREVIEW with the field's 64. A reply with a plan id and informational set to
        // false opens the preview screen, and confirm sends that id back and returns to the
        // terminal.
        fixture.click("plan")
        assertEquals(listOf(TerminalAction.PREVIEW, 0, 64, null, ProductionStrategy.BALANCED), sent())
        val plan = UUID.randomUUID()
        preview(plan, listOf(Component.literal("64 iron ingots"), Component.literal("uses 64 iron ore")), informational = false)
        fixture.frame()
        assertIs<NexusCraftPreviewScreen>(fixture.minecraft.screen)
        assertTrue(fixture.draw().texts.map { it.text }.containsAll(listOf("64 iron ingots", "uses 64 iron ore")))
        fixture.click("craft.confirm")
        assertEquals(TerminalAction.CONFIRM to plan, TestWorld.actions.last().let { it.action to it.token })
        assertIs<NexusTerminalScreen>(fixture.minecraft.screen)

        // A maximum request left without reply past its wait does not swallow the next plan.
        fixture.click(fixture.widgets<NexusResourceSlot>()[0])
        fixture.click("craft.maximum_control")
        // The 100 ticks are the wait during which the maximum request goes unanswered.
        fixture.frame(100)
        fixture.click("plan")
        preview(UUID.randomUUID(), informational = false)
        fixture.frame()
        assertIs<NexusCraftPreviewScreen>(fixture.minecraft.screen)
    }

    @Test
    fun `a job row opens the job screen, which changes the priority, pages through the plan and cancels the job`() {
        val id = UUID.randomUUID()
        // A running job row for 8 iron ingots with 1 of 4 completed; its job id is the token the
        // job dialog sends.
        open("jobs", TerminalRow(0, ItemStack(Items.IRON_INGOT), 8, jobState = "RUNNING", job = id, completed = 1, total = 4))
        assertEquals(TerminalMode.JOBS, client.view!!.mode)
        fixture.click(fixture.widgets<NexusJobRow>().single())
        // Quantity 1 and the balanced strategy appear even in actions that do not choose them, so
        // the whole tuple can be compared.
        assertEquals(listOf(TerminalAction.DETAILS, 0, 1, id, ProductionStrategy.BALANCED), sent())
        // Priority 0 in this readout is the "0" the screen must draw; the copy with priority 1
        // stands for the reply to the increase.
        val job = JobReadout(id, ItemStack(Items.IRON_INGOT), 8, JobState.RUNNING, 0, 1, 4, emptyList())
        preview(job = job)
        fixture.frame()
        assertIs<NexusJobScreen>(fixture.minecraft.screen)
        assertTrue(fixture.draw().texts.map { it.text }.containsAll(listOf("item.minecraft.iron_ingot × 8", "gui.nexus_storage.job.running", "0")))

        fixture.click("job.priority_increase")
        assertEquals(listOf(TerminalAction.JOB_PRIORITY, 0, 1, id, ProductionStrategy.BALANCED), sent())
        preview(job = job.copy(priority = 1))
        fixture.frame()
        assertTrue(fixture.draw().texts.any { it.text == "1" })
        fixture.click("cancel")
        assertEquals(TerminalAction.CANCEL to id, TestWorld.actions.last().let { it.action to it.token })
        // Once a cancelled state arrives, the cancel button is inactive.
        preview(job = job.copy(state = JobState.CANCELLED))
        fixture.frame()
        assertEquals(false, (fixture.widget("cancel") as NexusButton).active)

        // Job plan asks for the plan by the job's id; a reply filling exactly one page, with that
        // id as its plan, opens the preview screen with an active next page button.
        fixture.click("job.plan")
        assertEquals(TerminalAction.JOB_PLAN to id, TestWorld.actions.last().let { it.action to it.token })
        // A full page of a plan: the server sends a plan TerminalProductionSession.PAGE lines at a time.
        preview(id, List(TerminalProductionSession.PAGE) { Component.literal("smelt 8 iron ore") })
        fixture.frame()
        assertIs<NexusCraftPreviewScreen>(fixture.minecraft.screen)
        fixture.click("craft.next_page")
        assertEquals(listOf(TerminalAction.PLAN_PAGE, 0, 1, id, ProductionStrategy.BALANCED), sent())
        // The reply for part 1 has fewer lines than a page, which leaves the next page button
        // inactive.
        preview(id, listOf(Component.literal("mine 8 iron ore")), part = 1)
        fixture.frame()
        assertTrue(fixture.draw().texts.any { it.text == "mine 8 iron ore" })
        assertEquals(false, (fixture.widget("craft.next_page") as NexusButton).active)
    }

    @Test
    fun `a machine row opens the machine screen, which explores products and opens the configuration, whose choice is sent`() {
        fixture.open()
        fixture.click("tab.machines")
        // A machine panel row whose token is the readout's id; clicking it sends OPEN_MACHINE with
        // that id.
        fixture.update { copy(panelRows = listOf(TerminalPanelRow(0, Component.literal("Furnace"), Component.literal("1 of 2 lanes"), ItemStack(Items.STONE), machine.id, 1, 2))) }
        fixture.frame()
        fixture.click(fixture.widgets<NexusListRow>().single())
        assertEquals(listOf(TerminalAction.OPEN_MACHINE, 0, 1, machine.id, ProductionStrategy.BALANCED), sent())
        preview(machine = machine)
        fixture.frame()
        val screen = assertIs<NexusMachineScreen>(fixture.minecraft.screen)
        // The operation has no duration, so no progress: 0% rather than a division by zero.
        assertTrue(fixture.draw().texts.map { it.text }.containsAll(listOf("minecraft:furnace", "minecraft", "Smelting", "0%")))

        // Explore shows a search field; three ticks after typing, the query is sent as
        // INSPECT_MACHINE with quantity 0.
        fixture.click("machine.explore")
        fixture.click(fixture.widgets<NexusSearchField>().single())
        "ore".forEach { screen.charTyped(it, 0) }
        fixture.frame(3)
        assertEquals(listOf(TerminalAction.INSPECT_MACHINE, "ore", 0, machine.id), TestWorld.actions.last().let { listOf(it.action, it.query, it.quantity, it.token) })

        fixture.click("machine.configuration.title")
        assertIs<NexusMachineConfigurationScreen>(fixture.minecraft.screen)
        // The setting's button shows the selected choice, so clicking "Fuel first" (index 0) sends
        // index 1, and once the reply selects 1 the button reads "Ore first".
        fixture.click(fixture.widgets<NexusButton>().first { it.message.string == "Fuel first" })
        assertEquals(listOf(TerminalAction.MACHINE_SETTING, "mode", 1, machine.id), TestWorld.actions.last().let { listOf(it.action, it.query, it.quantity, it.token) })
        preview(machine = machine.copy(settings = machine.settings.map { it.copy(selected = 1) }))
        fixture.frame()
        assertTrue(fixture.widgets<NexusButton>().any { it.message.string == "Ore first" })
        fixture.click("back")
        // Back must return to the same machine screen instance, not a new one.
        assertEquals(screen, fixture.minecraft.screen)
    }

    @Test
    fun `the device view asks for its machine, opens its screen, and closing that screen closes the terminal`() {
        fixture.open()
        // The view is switched to DEVICE directly, and a device readout listing one machine is
        // applied as a server reply would be.
        fixture.update { copy(mode = TerminalMode.DEVICE) }
        client.applyDevice(TerminalDevicePayload(client.containerId, client.sessionId, DeviceReadout(NodeRole.CAPABILITY_STORAGE, true, machines = listOf(DeviceMachine(machine.id, machine.item)))))
        // Earlier actions are cleared, so the check sees only what the device view sends by itself
        // during the ten ticks.
        TestWorld.actions.clear()
        fixture.frame(10)
        assertEquals(TerminalAction.INSPECT_MACHINE to machine.id, TestWorld.actions.last().let { it.action to it.token })
        preview(machine = machine)
        fixture.frame()
        assertIs<NexusMachineScreen>(fixture.minecraft.screen)
        // Closing the machine screen opened from the device view leaves no screen at all, not the
        // terminal.
        fixture.click("close")
        assertEquals(null, fixture.minecraft.screen)
    }
}

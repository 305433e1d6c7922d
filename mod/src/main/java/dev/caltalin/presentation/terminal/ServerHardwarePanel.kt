/*
 * Client-side panel for a server's hardware bays, used inside the terminal screen. It shows eight
 * bay slots in two rows of four, paging buttons, an evacuate button and a row scrollbar.
 * `widgets()` must run first because it creates the `lateinit` widgets that `update()`, `draw()`
 * and the input handlers use. `update()` copies `menu.device.server` into those widgets, and
 * clicks send actions through `send` with a bay index and the server token. Dragging an item out
 * of a bay is handled in stages: a press starts it, `drag` marks it, `release` records the
 * inventory slot under the cursor, and a later `update()` clicks that slot once the item is
 * carried.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TerminalLayout
import dev.caltalin.infrastructure.network.DriveReadout
import dev.caltalin.infrastructure.network.HardwareBayReadout
import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusMachineSlot
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.ScrollRange
import java.util.Locale
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.screens.Screen
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack

internal class ServerHardwarePanel(
    private val menu: NexusTerminalMenu,
    private val font: Font,
    private val send: (TerminalAction, Int, UUID?) -> Unit,
) {
    /**
     * The eight bay widgets, indexed locally 0..7. `slot()` maps a local index to a server bay
     * through the scroll offset.
     */
    private val bays = mutableListOf<NexusMachineSlot>()
    private lateinit var previous: NexusIconButton
    private lateinit var next: NexusIconButton
    private lateinit var evacuate: NexusButton
    /**
     * Screen position passed to `widgets()`. Only `highlightInventory` and `release` add it to
     * menu slot coordinates.
     */
    private var originX = 0
    private var originY = 0
    /**
     * True only after a press on a bay that holds an item, with an empty cursor and no removal
     * problem.
     */
    private var pickupStarted = false
    private var pickupDragged = false
    /**
     * Index into `menu.slots` where a dragged-out item should land, or null when no deposit is
     * waiting.
     */
    private var pendingDeposit: Int? = null
    /**
     * Counts `update()` calls since the release, so a deposit whose item never arrives is dropped.
     */
    private var pendingTicks = 0
    /**
     * Server-side bay index, not a local widget index.
     */
    private var selected = 0
    private lateinit var scrollbar: NexusScrollbar
    /**
     * Last server position seen. A change resets the selection and scroll, so a bay chosen on one
     * server is not acted on in another.
     */
    private var serverPosition: BlockPos? = null

    val visible: Boolean get() = menu.view?.mode == TerminalMode.SERVERS && menu.device?.server != null

    // Bays are laid out four per scrollbar row.
    private fun slot(index: Int): HardwareBayReadout? = menu.device?.server?.bays?.getOrNull(scrollbar.offset * 4 + index)
    /**
     * Null when no drive, or more than one drive, reports the selected bay.
     */
    private fun drive(): DriveReadout? = menu.device?.server?.drives?.singleOrNull { it.bay == selected }

    fun widgets(left: Int, top: Int): List<AbstractWidget> {
        bays.clear()
        originX = left
        originY = top
        // The scroll callback calls `update()`, so the bays refresh as soon as the offset moves.
        scrollbar = NexusScrollbar(left + TerminalVisualLayout.hardwareScrollbarX, top + TerminalLayout.gridY, 72) { update() }
        previous = NexusIconButton(left + TerminalVisualLayout.serverPreviousX, top + TerminalVisualLayout.pagingY, 16, NexusActionIcon.BACK, text("previous_server")) {
            send(TerminalAction.PREVIOUS_SERVER, 0, null)
        }
        next = NexusIconButton(left + TerminalVisualLayout.serverNextX, top + TerminalVisualLayout.pagingY, 16, NexusActionIcon.FORWARD, text("next_server")) {
            send(TerminalAction.NEXT_SERVER, 0, null)
        }
        for (index in 0 until 8) {
            // Column is `index % 4` and row is `index / 4`, so local index 5 sits in column 1 of
            // the second row.
            bays += NexusMachineSlot(left + TerminalLayout.gridX + index % 4 * TerminalVisualLayout.hardwarePitch, top + TerminalLayout.gridY + index / 4 * TerminalVisualLayout.hardwareRowPitch) {
                // The selection changes on every click, even one that sends nothing. An empty
                // widget selects bay 0.
                selected = slot(index)?.index ?: 0
                val bay = slot(index) ?: return@NexusMachineSlot
                // Items are indexed by server bay index, which is why `selected` is computed
                // first.
                val bayHasItem = menu.device?.server?.items?.getOrNull(selected)
                    ?.let { !it.isEmpty } ?: false
                if (!bayHasItem && menu.carried.isEmpty) return@NexusMachineSlot
                // Only a removal with nothing blocking it can become a drag-out.
                pickupStarted = bayHasItem && menu.carried.isEmpty && bay.removalProblem.isEmpty()
                pickupDragged = false
                send(
                    when {
                        // A carried stack always means install, even over an occupied bay; only
                        // with an empty cursor does a drive holding something in the bay turn the
                        // click into a transport, as the bay's hint says.
                        !menu.carried.isEmpty -> TerminalAction.INSTALL_HARDWARE
                        drive()?.occupied == true -> TerminalAction.TRANSPORT_DRIVE
                        else -> TerminalAction.REMOVE_HARDWARE
                    },
                    selected,
                    menu.device?.server?.token,
                )
            }
        }
        // Acts on the selected bay, not on the one under the cursor.
        evacuate = NexusButton(left + TerminalLayout.gridX, top + TerminalVisualLayout.hardwareActionY, 128, text("evacuate")) {
            send(TerminalAction.EVACUATE_DRIVE, selected, menu.device?.server?.token)
        }
        return bays + listOf(evacuate, previous, next, scrollbar)
    }

    /**
     * Refreshes every widget from the current menu state. It also runs from the scroll callback,
     * so it can be called more than once a tick.
     */
    fun update() {
        // A dragged-out item is dropped into the inventory slot under the cursor once it arrives as the carried stack.
        pendingDeposit?.let { target ->
            if (!menu.carried.isEmpty) {
                val minecraft = Minecraft.getInstance()
                // A left pickup click on the target slot puts the carried stack into that slot.
                minecraft.gameMode?.handleInventoryMouseClick(
                    menu.containerId, target, 0, ClickType.PICKUP, minecraft.player!!,
                )
                pendingDeposit = null
            } else if (++pendingTicks >= 60) {
                pendingDeposit = null
            }
        }
        val server = menu.device?.server
        if (serverPosition != server?.position) {
            serverPosition = server?.position
            selected = 0
            scrollbar.offset = 0
        }
        val bayCount = server?.bays?.size ?: 0
        // Rows of four rounded up: 10 bays give (10 + 3) / 4 = 3 rows.
        scrollbar.range = ScrollRange((bayCount + 3) / 4, 2)
        // Re-clamped because the bay count can shrink under the current offset.
        scrollbar.offset = scrollbar.range.clamp(scrollbar.offset)
        scrollbar.visible = visible && scrollbar.range.maximum > 0

        // Paging shows in SERVERS or HOST mode, and only when there is more than one server.
        val selector = menu.view?.mode in setOf(TerminalMode.SERVERS, TerminalMode.HOST) &&
            (server?.total ?: 0) > 1
        previous.visible = selector
        next.visible = selector
        bays.forEachIndexed { localIndex, bay ->
            val indexInServer = slot(localIndex)?.index
            bay.visible = visible && indexInServer != null
            // A widget with no bay, or a bay with no item entry, shows an empty stack.
            bay.item = indexInServer?.let { server?.items?.getOrNull(it) ?: ItemStack.EMPTY } ?: ItemStack.EMPTY
            // Empty bays are titled by their kind label; filled ones by the item name.
            bay.message = if (bay.item.isEmpty) text("bay", label(localIndex)) else bay.item.hoverName
            bay.isSelected = indexInServer != null && indexInServer == selected
        }
        // Evacuation is offered only for an occupied drive in the selected bay. The same button
        // cancels a running migration.
        evacuate.visible = visible && drive()?.occupied == true
        evacuate.message = text(if (drive()?.evacuating == true) "cancel_migration" else "evacuate")
        evacuate.active = menu.carried.isEmpty
    }

    /**
     * Builds a key from the hardware kind's lowercased name, filled with the bay's number.
     */
    private fun label(bayIndex: Int): Component {
        val hardware = slot(bayIndex) ?: return Component.empty()
        return text("kind.${hardware.kind.name.lowercase()}", hardware.number)
    }

    fun draw(graphics: GuiGraphics) {
        val server = menu.device?.server ?: return
        // The index is shown 1-based: index 0 of 3 reads as 1 of 3.
        if (previous.visible) graphics.drawCenteredString(
            font, text("server_index", server.index + 1, server.total), TerminalVisualLayout.serverLabelX, TerminalVisualLayout.pageY, NexusTheme.Text.accent,
        )
        // The header above is drawn in HOST mode too. The rest is drawn only while the panel is
        // visible.
        if (!visible) return
        graphics.drawString(
            font, text("status.${server.status.name.lowercase()}"), TerminalLayout.gridX, 28,
            if (server.status == ServerStatus.READY) NexusTheme.Status.success else NexusTheme.Status.warning,
            false,
        )
        for (index in 0 until 8) {
            // Each label sits just below its slot, at the same grid step the widgets use.
            graphics.drawString(
                font, label(index), TerminalLayout.gridX + index % 4 * TerminalVisualLayout.hardwarePitch, TerminalLayout.gridY + index / 4 * TerminalVisualLayout.hardwareRowPitch + 28 + 1,
                if (slot(index)?.index == selected) NexusTheme.Text.accent else NexusTheme.Text.tertiary,
                false,
            )
        }
        val x = TerminalVisualLayout.hardwareMeterX
        val width = TerminalVisualLayout.hardwareMeterWidth
        meter(
            graphics, x, 54, width,
            text("memory", DisplayAmounts.bytes(server.memoryUsed), DisplayAmounts.bytes(server.memory)),
            server.memoryUsed, server.memory,
        )
        meter(graphics, x, 78, width, text("power", server.power, server.supply), server.power, server.supply)
        // Not null here, since `server` was read from this device.
        val device = checkNotNull(menu.device)
        meter(graphics, x, 102, width, text("energy", device.energy), device.energy, device.energyCapacity)
        // `coerceAtLeast(1)` prevents division by zero. Compute 50 at cost 10 gives 50 × 20 / 10 =
        // "100.00".
        val rate = String.format(Locale.ROOT, "%.2f", server.effectiveCompute * 20.0 / server.operationCost.coerceAtLeast(1L))
        graphics.drawString(font, text("dispatch", rate), x, 128, NexusTheme.Text.accent, false)
        graphics.drawString(font, text("idle", server.idlePower), x, 128 + font.lineHeight, NexusTheme.Text.secondary, false)
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        val server = menu.device?.server
        // Paging buttons show where the current server is and its dimension.
        if (previous.visible && server != null && (previous.isHovered || next.isHovered)) {
            graphics.renderComponentTooltip(
                font,
                listOf(
                    text("server_position", server.position.x, server.position.y, server.position.z),
                    Component.literal(server.dimension),
                ),
                mouseX,
                mouseY,
            )
        }
        val hovered = bays.firstOrNull { it.visible && it.isHovered }
        if (hovered != null) {
            val hardware = slot(bays.indexOf(hovered))
            // Looks up the drive for the hovered bay, which may differ from the selected one.
            val drive = server?.drives?.singleOrNull { it.bay == hardware?.index }
            val driveLines = drive?.let {
                listOf(
                    text("drive_items", it.items, it.itemCapacity),
                    text("drive_fluids", it.fluids, it.fluidCapacity),
                ) + listOfNotNull(
                    if (it.evacuating) text(if (!it.occupied && !it.reserved) "drive_ready" else "drive_migration") else null,
                    if (it.reserved) text("drive_reservations") else null,
                )
            }.orEmpty()
            graphics.renderComponentTooltip(
                font,
                (if (hovered.item.isEmpty) listOf(hovered.message)
                else Screen.getTooltipFromItem(Minecraft.getInstance(), hovered.item)) +
                    driveLines + listOfNotNull(hardware?.removalProblem?.takeIf(String::isNotEmpty)?.let {
                        Component.translatable("gui.nexus_storage.error.$it")
                    }) + listOf(
                        text(
                            when {
                                hovered.item.isEmpty -> "install_hint"
                                drive?.occupied == true -> "transport_hint"
                                else -> "remove_hint"
                            },
                        ),
                    ),
                mouseX,
                mouseY,
            )
        }
        if (evacuate.visible && evacuate.isHovered) graphics.renderComponentTooltip(
            font, listOf(text("evacuate_hint")), mouseX, mouseY,
        )
    }

    /**
     * While a bay is hovered, outlines the inventory slots its hardware accepts.
     */
    fun highlightInventory(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        if (!visible) return
        val hovered = bays.indexOfFirst { it.visible && it.isMouseOver(mouseX.toDouble(), mouseY.toDouble()) }
        if (hovered >= 0) {
            val mask = slot(hovered)?.compatibleSlots ?: return
            menu.slots.forEach { inventorySlot ->
                if (mask and (1L shl inventorySlot.containerSlot) != 0L) {
                    // An 18×18 frame drawn one pixel outside the 16-pixel slot.
                    NexusPanel.draw(
                        graphics,
                        originX + inventorySlot.x - 1, originY + inventorySlot.y - 1,
                        18, 18,
                        NexusTheme.Panel.selected,
                        NexusTheme.Border.accent,
                    )
                }
            }
        }
    }

    /**
     * A scrollbar drag takes priority. Otherwise a left drag after a valid pickup press is
     * consumed and marked.
     */
    fun drag(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (scrollbar.visible && scrollbar.dragging) return scrollbar.mouseDragged(mouseX, mouseY, button, dx, dy)
        if (button == 0 && pickupStarted) pickupDragged = true
        return button == 0 && pickupStarted
    }

    fun release(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return false
        if (scrollbar.dragging) {
            scrollbar.mouseReleased(mouseX, mouseY, button)
            return true
        }
        // A press without movement is a plain click, so no deposit is recorded.
        val dragged = pickupStarted && pickupDragged
        pickupStarted = false
        pickupDragged = false
        if (!dragged) return false
        // Finds the menu slot whose 16×16 area holds the cursor. Releasing elsewhere leaves no
        // deposit.
        pendingDeposit = menu.slots.indexOfFirst { slot ->
            mouseX >= originX + slot.x && mouseX < originX + slot.x + 16 &&
                mouseY >= originY + slot.y && mouseY < originY + slot.y + 16
        }.takeIf { it >= 0 }
        // Restarts the 60-call wait that `update()` counts.
        pendingTicks = 0
        return true
    }

    fun scroll(mouseX: Double, mouseY: Double, delta: Double): Boolean = when {
        // The wheel works only between the first bay's left edge and the scrollbar's right edge,
        // within the scrollbar's height. A positive delta moves up one row.
        scrollbar.visible && delta != 0.0 &&
                mouseX >= bays.first().x.toDouble() && mouseX <= (scrollbar.x + scrollbar.width).toDouble() &&
                mouseY >= scrollbar.y.toDouble() && mouseY <= (scrollbar.y + scrollbar.height).toDouble() -> {
            scrollbar.move(scrollbar.offset - (if (delta > 0.0) 1 else -1)); true
        }
        else -> false
    }

    /**
     * Draws the label, then a bar one line height plus four pixels below it.
     */
    private fun meter(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        label: Component,
        value: Long,
        maximum: Long,
    ) {
        graphics.drawString(font, label, x, y, NexusTheme.Text.secondary, false)
        NexusProgressBar.draw(graphics, x, y + font.lineHeight + 4, width, TerminalVisualLayout.meterHeight, value, maximum)
    }

    /**
     * Every key is prefixed with `gui.nexus_storage.hardware.`.
     */
    private fun text(key: String, vararg args: Any) = Component.translatable("gui.nexus_storage.hardware.$key", *args)
}

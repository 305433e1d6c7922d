/*
 * Draws the body of the terminal screen for the active mode and a storage readout in the sidebar.
 * The screen calls draw, which picks a panel from the mode in menu.view: network summary cards,
 * monitor cards, a machine-bay host view or a single-machine view. It then draws the sidebar meter
 * or a resource-kind line, and last an access hint that can cover the content area. All figures
 * come from the menu's view, device and diagnostics state as it is at draw time. tooltip uses the
 * same monitor card grid to map the mouse to a reading.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TerminalLayout
import dev.caltalin.infrastructure.network.EnergyInputReadout
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack

/**
 * Holds only the menu and font. Every value is read fresh from the menu on each draw, so nothing
 * here goes stale between frames.
 */
class TerminalDashboard(
    private val menu: NexusTerminalMenu,
    private val font: Font) {

    /**
     * Draws the mode panel, then the sidebar, then the hint, so the hint is painted over
     * everything else. When menu.view is null, no mode panel is drawn and the sidebar falls back
     * to zero values.
     */
    fun draw(graphics: GuiGraphics, selected: Int, selectedMachine: Int) {
        when (menu.view?.mode) {
            TerminalMode.NETWORK -> network(graphics)
            TerminalMode.MONITOR -> monitor(graphics)
            TerminalMode.HOST -> host(graphics, selectedMachine)
            TerminalMode.MACHINES -> {
                val device = menu.device
                // In MACHINES mode the host view is drawn only for a capability-storage device, or
                // for a device with a server that is not a terminal. For any other device this
                // mode draws nothing here.
                val nodeHost = device?.role == NodeRole.CAPABILITY_STORAGE ||
                    (device?.server != null && device.role != NodeRole.TERMINAL)
                if (nodeHost) host(graphics, selectedMachine)
            }
            TerminalMode.DEVICE -> physicalMachine(graphics)
            else -> Unit
        }
        // Device whose own storage is shown instead of the network total.
        val local = menu.device?.takeIf {
            // Kotlin's && binds tighter than ||, so this matches a STORAGE device, or any
            // non-terminal device that has a server.
            it.role == NodeRole.STORAGE || it.server != null && it.role != NodeRole.TERMINAL
        }
        // With no local device and no resource-type filter, the sidebar shows view.used through
        // the resource_kinds message, cut to three wrapped lines, instead of a meter.
        if (local == null && menu.view?.filter?.resourceType == null) {
            val meterY = 218
            font.split(text("resource_kinds", menu.view?.used ?: 0L), TerminalVisualLayout.sidebarWidth).take(3)
                .forEachIndexed { i, line ->
                    graphics.drawString(
                        font,
                        line,
                        TerminalVisualLayout.sidebarX,
                        meterY + i * font.lineHeight,
                        NexusTheme.Text.secondary,
                        false,
                    )
                }
        } else {
            // A local device's stored and capacity take precedence over the network totals.
            // Missing values become 0, which the meter draws as plain numbers.
            val used = local?.stored ?: (menu.view?.used ?: 0L)
            val capacity = local?.capacity ?: (menu.view?.capacity ?: 0L)
            meter(
                graphics,
                TerminalVisualLayout.sidebarX,
                218,
                TerminalVisualLayout.sidebarWidth,
                used,
                capacity,
                if (local == null) {
                    "storage_meter"
                } else {
                    "local_storage_meter"
                },
            )
        }
        hint(graphics)
    }

    private fun hint(graphics: GuiGraphics) {
        val view = menu.view ?: return
        // The hint covers the content only when TerminalAccessPresentation decides this mode and
        // status combination replaces it. Otherwise nothing is drawn.
        if (!TerminalAccessPresentation.replacesContent(view.mode, view.status)) return
        NexusPanel.draw(graphics, TerminalLayout.gridX, TerminalLayout.gridY, TerminalVisualLayout.contentWidth, TerminalVisualLayout.viewportHeight)
        val blockX = 110
        val blockY = 62
        graphics.renderItem(ItemStack(NexusBlocks.server.get()), blockX, blockY)
        val textX = blockX + 26
        val width = 268
        // The message key depends on both the view status and the status of the device's server,
        // which may be null.
        val key = TerminalAccessPresentation.diagnostic(
            view.status,
            menu.device?.server?.status,
        )
        // The text starts 26 px right of the block icon, at x 136. It wraps at 268 px and keeps at
        // most six lines, and is drawn in the warning colour.
        font.split(text(key), width).take(6).forEachIndexed { i, line ->
            graphics.drawString(font, line, textX, blockY + i * font.lineHeight, NexusTheme.Status.warning, false)
        }
    }

    private fun physicalMachine(graphics: GuiGraphics) {
        val x = TerminalLayout.gridX
        val y = TerminalLayout.gridY
        val width = TerminalVisualLayout.contentWidth
        val height = TerminalVisualLayout.viewportHeight
        val device = menu.device
        // Only the first machine snapshot is shown. With no device or no machines, an empty stack
        // is rendered, and its hover name is used as the title.
        val snapshot = device?.machines?.firstOrNull()
        val machine = snapshot?.item ?: ItemStack.EMPTY
        NexusPanel.draw(graphics, x, y, width, height)
        // The push and pop keep the translate and scale confined to the icon, so the text drawn
        // after it is unscaled.
        graphics.pose().pushPose()
        graphics.pose().translate(x + 8f, y + 8f, 0f)
        graphics.pose().scale(TerminalVisualLayout.deviceIconScale, TerminalVisualLayout.deviceIconScale, 1f)
        graphics.renderItem(machine, 0, 0)
        graphics.pose().popPose()
        val textX = x + TerminalVisualLayout.deviceTextX
        // When the device has a module, text is clipped to the narrower industrial body width
        // rather than the full content width.
        val availableWidth = if (device?.module != null) TerminalVisualLayout.industrialBodyWidth else width
        val maximum = availableWidth - TerminalVisualLayout.deviceTextX
        graphics.drawString(
            font,
            font.plainSubstrByWidth(machine.hoverName.string, maximum),
            textX, y + 8, NexusTheme.Text.accent, false,
        )
        val operation = device?.operation
        // Checked in order: an unavailable device shows incomplete, and a running operation shows
        // job.<state>. Otherwise a status other than ONLINE shows status.<status>, and an ONLINE
        // or missing view falls back to idle. For example, an available device with no operation
        // and an ONLINE view shows idle.
        val state = when {
            device?.available != true -> text("industrial.incomplete")
            operation != null ->
                text("job.${operation.state.name.lowercase()}")
            else -> (menu.view?.takeIf { it.status != StorageStatus.ONLINE }
                ?.let { text("status.${it.status.name.lowercase()}") })
                ?: text("industrial.idle")
        }
        graphics.drawString(
            font,
            font.plainSubstrByWidth(state.string, availableWidth - TerminalVisualLayout.deviceTextX),
            textX, y + 32, NexusTheme.Text.secondary, false,
        )
        // The output icon, its clipped name and the progress bar appear only while an operation
        // exists. Progress is ticks out of duration.
        if (operation != null) {
            val outputX = textX
            val outputY = y + TerminalVisualLayout.deviceProductY
            graphics.renderItem(operation.output, outputX, outputY)
            val outputLabel = font.plainSubstrByWidth(
                operation.output.hoverName.string,
                availableWidth - TerminalVisualLayout.deviceProductX - 8,
            )
            graphics.drawString(font, outputLabel, outputX + 22, outputY + 4, NexusTheme.Text.primary, false)
            NexusProgressBar.draw(
                graphics,
                textX,
                y + TerminalVisualLayout.deviceProgressY,
                availableWidth - TerminalVisualLayout.deviceTextX - 8,
                4,
                operation.ticks,
                operation.duration,
            )
        }
        val controlLabel = text("industrial.network_control")
        graphics.drawString(
            font,
            font.plainSubstrByWidth(controlLabel.string, availableWidth - 8),
            x + 8, y + TerminalVisualLayout.deviceHintY, NexusTheme.Text.tertiary, false,
        )
    }

    private fun monitor(graphics: GuiGraphics) {
        val x = TerminalLayout.gridX
        val y = TerminalLayout.gridY
        val columns = 4
        val cardWidth = 73
        val rowHeight = 46
        // Cards form a four-column grid with a 77 px pitch (a 73 px card plus a 4 px gap) and 46
        // px rows. Index 5, for example, lands at column 1, row 1: x + 77, y + 46.
        menu.diagnostics.forEachIndexed { index, reading ->
            val cardX = x + (index % columns) * 77
            val cardY = y + (index / columns) * rowHeight
            NexusPanel.draw(graphics, cardX, cardY, cardWidth, 42)
            graphics.drawString(
                font,
                text("diagnostic.short_${reading.kind.name.lowercase()}"),
                cardX + 6,
                cardY + 7,
                NexusTheme.Text.secondary,
                false,
            )
            graphics.drawString(
                font,
                compact(reading.used),
                cardX + 6,
                cardY + 21,
                NexusTheme.Text.primary,
                false,
            )
            NexusProgressBar.draw(
                graphics,
                cardX + 6,
                cardY + 35,
                cardWidth - 12,
                3,
                reading.used,
                reading.capacity,
            )
            // A small square in the card's top-right corner marks readings that have waiting
            // entries.
            if (reading.waiting > 0) {
                graphics.fill(
                    cardX + cardWidth - 8,
                    cardY + 7,
                    cardX + cardWidth - 4,
                    cardY + 11,
                    NexusTheme.Status.warning,
                )
            }
        }
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int, left: Int, top: Int) {
        // Tooltips exist only in monitor mode, because only that mode has this card grid.
        if (menu.view?.mode != TerminalMode.MONITOR) return
        // Converts screen coordinates to coordinates relative to the content grid, using the
        // screen's left and top origin.
        val localX = mouseX - left - TerminalLayout.gridX
        val localY = mouseY - top - TerminalLayout.gridY
        if (localX !in 0 until TerminalVisualLayout.contentWidth || localY !in 0 until TerminalVisualLayout.viewportHeight) return
        // This inverts the monitor layout, so 46, 4 and 77 must stay in step with monitor. With
        // localX 80 and localY 50, index = 1 * 4 + 1 = 5. Pixels in the 4 px gap, such as localX
        // 75, still map to the card on their left.
        val index = localY / 46 * 4 + localX / 77
        // An index past the end of diagnostics shows no tooltip.
        val reading = menu.diagnostics.getOrNull(index) ?: return
        val details = if (reading.waiting > 0) {
            text("diagnostic.waiting", reading.waiting)
        } else {
            text("diagnostic.live")
        }
        // Each of the four parts is wrapped at 250 px and the results are flattened into one list
        // of lines.
        val lines = listOf(
            text("diagnostic.${reading.kind.name.lowercase()}"),
            Component.literal("${reading.used} / ${reading.capacity}"),
            details,
            text("diagnostic.transfer_hint"),
        ).flatMap { font.split(it, 250) }
        graphics.renderTooltip(font, lines, mouseX, mouseY)
    }

    private fun host(graphics: GuiGraphics, selected: Int) {
        val x = TerminalVisualLayout.machineDetailX
        val y = TerminalLayout.gridY
        // Nothing is drawn, not even the panel, when the menu has no device.
        val device = menu.device ?: return
        // The panel runs down to 4 px above deviceActionY, leaving room for the action row below
        // it.
        NexusPanel.draw(graphics, x, y, TerminalVisualLayout.machineDetailWidth, TerminalVisualLayout.deviceActionY - y - 4)
        // An out-of-range selection yields null, and the view then shows the install hint instead
        // of a machine name.
        val machine = device.machines.getOrNull(selected)
        graphics.drawString(
            font,
            text("machine_bays", device.machines.size, 9),
            x + 6,
            y + 6,
            NexusTheme.Text.accent,
            false,
        )
        wrapped(graphics, machine?.item?.hoverName ?: text("install_hint"), x + 6, y + 24, 196)
        machine?.let {
            graphics.drawString(
                font,
                text("machine_installed"),
                x + 6,
                y + 48,
                NexusTheme.Status.success,
                false,
            )
        }
    }

    private fun network(graphics: GuiGraphics) {
        // A device with an energy-input readout gets the inlet page instead, and the return skips
        // the whole network summary.
        menu.device?.energyInput?.let { energyInlet(graphics, it); return }
        val view = menu.view
        val x = TerminalLayout.gridX
        val y = TerminalLayout.gridY
        val width = TerminalVisualLayout.contentWidth
        // Three cards share the width with two 4 px gaps. A width of 300, for example, gives (300
        // - 8) / 3 = 97 px per card.
        val cardWidth = (width - 8) / 3
        val device = menu.device
        val energyLocal = device?.role == NodeRole.ENERGY
        card(
            graphics,
            x,
            y,
            cardWidth,
            ItemStack(NexusBlocks.controller.get()),
            text("nodes_short", device?.nodes ?: 0),
        )
        card(
            graphics,
            x + cardWidth + 4,
            y,
            cardWidth,
            ItemStack(NexusBlocks.storageCore.get()),
            text("cores_short", view?.cores ?: 0),
        )
        card(
            graphics,
            x + (cardWidth + 4) * 2,
            y,
            cardWidth,
            ItemStack(NexusBlocks.capabilityStorage.get()),
            text("machines_short", view?.machines ?: 0),
        )
        // A 1 px horizontal rule sits 4 px below the 36 px cards and runs from the centre of the
        // first card to the centre of the last.
        graphics.fill(
            x + cardWidth / 2,
            y + 36 + 4,
            x + width - cardWidth / 2,
            y + 36 + 5,
            NexusTheme.Border.strong,
        )
        // Three 1 px vertical ticks link each card's centre to that rule, using the same pitch of
        // cardWidth + 4.
        for (i in 0 until 3) {
            graphics.fill(
                x + cardWidth / 2 + i * (cardWidth + 4),
                y + 36,
                x + cardWidth / 2 + i * (cardWidth + 4) + 1,
                y + 36 + 4,
                NexusTheme.Border.strong,
            )
        }
        val storageY = y + 36 + 10
        val storageLocal = device?.role == NodeRole.STORAGE
        // A meter is shown for a local storage device or a filtered view. Otherwise used is shown
        // through the resource_kinds message, as in the sidebar.
        if (storageLocal || view?.filter?.resourceType != null) {
            meter(
                graphics,
                x,
                storageY,
                width / 2 - 4,
                if (storageLocal) device?.stored ?: 0L else view?.used ?: 0L,
                if (storageLocal) device?.capacity ?: 0L else view?.capacity ?: 0L,
                "storage_meter",
            )
        } else {
            wrapped(graphics, text("resource_kinds", view?.used ?: 0L), x, storageY, width / 2 - 4)
        }
        // An ENERGY device shows its own buffer. Any other device shows the menu's network energy.
        meter(
            graphics,
            x + width / 2 + 4,
            storageY,
            width / 2 - 4,
            if (energyLocal) device?.energy ?: 0L else menu.energy.stored,
            if (energyLocal) device?.energyCapacity ?: 0L else menu.energy.capacity,
            "energy_meter",
        )
        // The local-or-network caption is skipped for external interfaces and is drawn at a fixed
        // screen y of 130.
        if (device?.role != NodeRole.EXTERNAL_INTERFACE) {
            val description = if (storageLocal || energyLocal) {
                text("local_device")
            } else {
                text("loaded_network")
            }
            graphics.drawString(
                font,
                description,
                x,
                130,
                NexusTheme.Text.tertiary,
                false,
            )
        }
    }

    /**
     * Draws a full-width card and a wrapped controller-power message. The readout's values are not
     * displayed.
     */
    private fun energyInlet(graphics: GuiGraphics, energy: EnergyInputReadout) {
        val x = TerminalLayout.gridX
        val y = TerminalLayout.gridY
        val width = TerminalVisualLayout.contentWidth
        card(graphics, x, y, width, ItemStack(NexusBlocks.energyInlet.get()), text("inlet.future_importer"))
        wrapped(graphics, text("inlet.controller_power"), x, y + 36 + 8, width)
    }

    private fun card(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        item: ItemStack,
        label: Component,
    ) {
        // The 36 px card height is what network's y + 36 offsets for the rule and the meters rely
        // on.
        NexusPanel.draw(graphics, x, y, width, 36)
        graphics.renderItem(item, x + 4, y + 6)
        wrapped(graphics, label, x + 24, y + 6, width - 32)
    }

    private fun meter(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        value: Long,
        maximum: Long,
        labelKey: String,
    ) {
        graphics.drawString(font, text(labelKey), x, y, NexusTheme.Text.secondary, false)
        graphics.drawString(
            font,
            "${compact(value)} / ${compact(maximum)}",
            x,
            y + font.lineHeight + 1,
            NexusTheme.Text.primary,
            false,
        )
        // The bar sits at y + 20, below the label and the value line.
        NexusProgressBar.draw(graphics, x, y + 20, width, TerminalVisualLayout.meterHeight, value, maximum)
    }

    private fun wrapped(
        graphics: GuiGraphics,
        text: Component,
        x: Int,
        y: Int,
        width: Int,
    ) {
        // Text beyond three wrapped lines is dropped.
        font.split(text, width).take(3).forEachIndexed { index, line ->
            graphics.drawString(font, line, x, y + index * font.lineHeight, NexusTheme.Text.primary, false)
        }
    }

    /**
     * Every key is looked up under the gui.nexus_storage. prefix, with args passed through to the
     * translation.
     */
    private fun text(key: String, vararg args: Any?): MutableComponent =
        Component.translatable("gui.nexus_storage.$key", *args)

    private fun compact(value: Long): String = DisplayAmounts.decimal(value)
}

/*
 * Drives the module slot, the install/remove button and the details button shown in the terminal's
 * device mode. widgets builds the three widgets and keeps them in lateinit fields, so it must run
 * before update or tooltip touch them. update then syncs their visibility, contents and enabled
 * state from the menu's device readout on each call. Clicks on the slot or the action button go
 * through perform, and details sends the single machine's id; both use the send callback.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.ManufacturingModuleReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusMachineSlot

import java.util.UUID

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack

class ManufacturingModulePanel(
    private val menu: NexusTerminalMenu,
    private val font: Font,
    private val send: (TerminalAction, UUID?) -> Unit,
) {
    private lateinit var slot: NexusMachineSlot
    private lateinit var action: NexusButton
    private lateinit var details: NexusButton

    private val moduleData: ManufacturingModuleReadout?
        get() = menu.device?.module
    /**
     * Hidden outside device mode, and also when the device reports no module.
     */
    private val visible: Boolean
        get() = menu.view?.mode == TerminalMode.DEVICE && moduleData != null

    fun widgets(
        left: Int,
        top: Int,
    ): List<AbstractWidget> = listOf(
        NexusMachineSlot(left + TerminalVisualLayout.moduleX + 12, top + TerminalVisualLayout.moduleSlotY, ::perform).also { slot = it },
        NexusButton(
            left + TerminalVisualLayout.moduleX,
            top + TerminalVisualLayout.moduleActionY,
            TerminalVisualLayout.moduleWidth,
            text("install"),
            ::perform,
        ).also { action = it },
        NexusButton(
            left + TerminalVisualLayout.sidebarX,
            top + 54,
            TerminalVisualLayout.sidebarWidth,
            text("details"),
        ) {
            // Sends nothing unless the device has exactly one machine, which matches the active
            // check in update.
            menu.device?.machines?.singleOrNull()?.let {
                send(TerminalAction.INSPECT_MACHINE, it.id)
            }
        }.also { details = it },
    )

    private fun perform() {
        val module = moduleData
        // A null module and an empty installed stack both choose INSTALL_MODULE, because isEmpty
        // != false is true for null; with no module the token is sent as null.
        send(
            if (module?.installed?.isEmpty != false) {
                TerminalAction.INSTALL_MODULE
            } else {
                TerminalAction.REMOVE_MODULE
            },
            module?.token,
        )
    }

    fun update() {
        slot.visible = visible
        action.visible = visible
        details.visible = visible
        // With zero machines or several machines, details stays disabled.
        details.active = menu.device?.machines?.size == 1
        val module = moduleData
        // With no module the slot shows an empty stack, so the action reads install.
        slot.item = module?.installed ?: ItemStack.EMPTY
        slot.message = module?.expected?.hoverName ?: Component.empty()
        action.message = text(if (slot.item.isEmpty) "install" else "remove")
        // Installing needs a carried item, removing needs an empty hand
        action.active = module != null && !module.busy &&
            if (slot.item.isEmpty) !menu.carried.isEmpty else menu.carried.isEmpty
        // The slot is clickable exactly when the action button is, since both call perform.
        slot.active = action.active
    }

    fun draw(graphics: GuiGraphics) {
        if (!visible) return
        // The label is centred over the module column.
        graphics.drawCenteredString(
            font,
            text("label"),
            TerminalVisualLayout.moduleX + TerminalVisualLayout.moduleWidth / 2,
            60,
            NexusTheme.Text.secondary,
        )
    }

    fun tooltip(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Shown only while the slot or the action button is hovered.
        if (!visible || !slot.isHovered && !action.isHovered) return
        val module = moduleData ?: return
        graphics.renderComponentTooltip(
            font,
            listOf(
                module.expected.hoverName,
                text(
                    if (module.busy) {
                        "busy"
                    } else if (module.installed.isEmpty) {
                        "install_hint"
                    } else {
                        "installed_hint"
                    },
                ),
            ),
            mouseX,
            mouseY,
        )
    }

    private fun text(
        key: String,
    ): MutableComponent = Component.translatable("gui.nexus_storage.module.$key")
}

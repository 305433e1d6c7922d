/*
 * Drives the local-device page of the terminal screen. widgets creates a module slot, an explore
 * button and an interface-mode button. update refreshes their visibility and active state from the
 * menu. draw paints the machine preview, module, production and recipe panels, and tooltip adds
 * hover text. State is read from menu plus the externally assigned inspection, and clicks leave
 * only through the send and explore callbacks. widgets must run before update or tooltip, because
 * those use the lateinit widget fields and the stored left/top origin.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusMachineSlot
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography

import java.util.UUID

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack

class LocalDevicePanel(
    private val menu: NexusTerminalMenu,
    private val send: (TerminalAction, UUID?) -> Unit,
    private val explore: (MachineReadout) -> Unit
) {
    /**
     * Readout of the inspected machine. While null, the explore button stays hidden, status text
     * is derived from the device instead, and the recipe count shows 0.
     */
    var inspection: MachineReadout? = null

    private var left = 0
    private var top = 0
    /**
     * Assigned only in widgets, so calling update or tooltip earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var module: NexusMachineSlot
    private lateinit var recipes: NexusButton
    private lateinit var mode: NexusButton
    /**
     * Getter re-reads menu.localPage on every access, so a page switch takes effect on the next
     * update or draw without extra bookkeeping.
     */
    private val visible get() = menu.localPage

    fun widgets(x: Int, y: Int): List<AbstractWidget> {
        left = x
        top = y
        // Clicking the slot installs a module when empty, otherwise removes the installed one
        module = NexusMachineSlot(x + 285, y + 91) {
            // The module token goes out as the action target; with no device or module the click
            // sends nothing.
            menu.device?.module?.let { send(if (it.installed.isEmpty) TerminalAction.INSTALL_MODULE else TerminalAction.REMOVE_MODULE, it.token) }
        }
        recipes = NexusButton(x + 554, y + 236, 98, text("machine.explore")) { inspection?.let(explore) }
        // Sits at the same origin as the module slot; the visible flags set in update decide what
        // is shown.
        mode = NexusButton(x + 285, y + 91, 350, Component.empty()) { send(TerminalAction.INTERFACE_MODE, null) }
        return listOf(module, recipes, mode)
    }

    fun update() {
        val device = menu.device
        val remote = device?.module
        module.visible = visible && remote != null
        module.item = remote?.installed ?: ItemStack.EMPTY
        module.message = remote?.expected?.hoverName ?: Component.empty()
        // The slot accepts a click only when a module exists and is not busy, and the cursor
        // matches the action: an empty slot needs a carried stack to install, a filled slot needs
        // empty hands to remove.
        module.active =
            remote != null && !remote.busy && if (module.item.isEmpty) !menu.carried.isEmpty else menu.carried.isEmpty
        recipes.visible = visible && inspection != null
        mode.visible = visible && !menu.device?.interfaceMode.isNullOrEmpty()
        val value = menu.device?.interfaceMode?.lowercase()
        mode.message = text("interface_mode", text("interface_mode.$value"))
        mode.active = menu.device?.available ?: false
    }

    fun draw(graphics: GuiGraphics) {
        if (!visible) return
        val device = menu.device
        NexusPanel.draw(graphics, 16, 60, 238, 238, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        // External view always previews the opening item; otherwise the first attached machine is
        // used, falling back to the opening item when there is none.
        val stack = if (menu.localExternal) menu.openingItem else
            device?.machines?.firstOrNull()?.item ?: menu.openingItem
        graphics.pose().pushPose()
        // Translate then scale by 7 turns the 16-pixel item render into a 112-pixel preview whose
        // corner sits at 79,83.
        graphics.pose().translate(79F, 83F, 0F)
        graphics.pose().scale(7F, 7F, 1F)
        graphics.renderItem(stack, 0, 0)
        graphics.pose().popPose()
        label(
            graphics,
            Component.literal(BuiltInRegistries.ITEM.getKey(stack.item).toString()),
            30,
            207,
            210,
            NexusTheme.Text.tertiary
        )
        // Inspection status wins; otherwise external views with no machines report no neighbour,
        // and available devices read idle versus incomplete.
        val status = inspection?.status ?: text(
            if (menu.localExternal && device?.machines.isNullOrEmpty()) "atlas.no_neighbor"
            else if (device?.available == true) "industrial.idle" else "industrial.incomplete"
        )
        if (!menu.localExternal) label(
            graphics,
            status,
            30,
            230,
            210,
            if (device?.available == true) NexusTheme.Status.success else NexusTheme.Status.warning
        )
        // At most three capabilities, stacked 13 pixels apart from y 249.
        inspection?.capabilities?.take(3)?.forEachIndexed { index: Int, value ->
            label(graphics, value, 30, 249 + index * 13, 210, NexusTheme.Text.secondary)
        }
        NexusPanel.draw(graphics, 268, 60, 404, 86, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        label(
            graphics,
            text(if (menu.localExternal) "atlas.connection" else "module.label"),
            284,
            73,
            368,
            NexusTheme.Text.primary,
            1F
        )
        if (!menu.localExternal) {
            val remote = device?.module
            label(
                graphics,
                remote?.installed?.takeIf { !it.isEmpty }?.hoverName ?: remote?.expected?.hoverName ?: Component.empty(),
                327,
                99,
                323,
                NexusTheme.Text.primary
            )
            label(
                graphics,
                text(
                    "module." + when {
                        remote?.busy == true -> "busy"
                        remote?.installed?.isEmpty == false -> "installed_hint"
                        else -> "install_hint"
                    }
                ),
                327,
                120,
                323,
                NexusTheme.Text.tertiary,
                0.65F
            )
        }
        NexusPanel.draw(graphics, 268, 156, 404, 65, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        label(
            graphics,
            text(if (menu.localExternal) "atlas.attached_machine" else "atlas.production"),
            284,
            168,
            368,
            NexusTheme.Text.secondary
        )
        // Live device operation takes precedence over the inspected one, and both the output label
        // and the progress bar use this choice.
        val production = device?.operation ?: inspection?.operation
        val produced = production?.output
            ?: if (menu.localExternal) device?.machines?.firstOrNull()?.item else null
        if (produced != null && !produced.isEmpty) {
            graphics.renderItem(produced, 285, 189)
            label(graphics, produced.hoverName, 311, 191, 330, NexusTheme.Text.primary)
        } else label(
            graphics,
            text(if (menu.localExternal) "atlas.no_neighbor" else "industrial.idle"),
            285,
            193,
            355,
            NexusTheme.Text.tertiary
        )
        // The progress bar is drawn whenever an operation exists, even if its output is empty.
        if (production != null) NexusProgressBar.draw(
            graphics,
            285,
            211,
            369,
            3,
            production.ticks,
            production.duration
        )
        NexusPanel.draw(graphics, 268, 231, 404, 67, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        label(graphics, text("machine.recipes", inspection?.recipes ?: 0), 284, 243, 260, NexusTheme.Text.secondary)
        // Up to 14 product boxes at a 26-pixel stride, so the last starts at 284 + 13*26 = 622.
        inspection?.products?.take(14)?.forEachIndexed { index: Int, value ->
            val productLeft = 284 + index * 26
            NexusPanel.draw(graphics, productLeft, 267, 22, 22, NexusTheme.Background.void, NexusTheme.Border.subtle)
            NexusResourceIcon.draw(graphics, value.item, value.fluid, productLeft + 3, 270, "", value.visual)
        }
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        if (!visible) return
        if (module.visible && module.isHovered) {
            // No module means no slot tooltip, but the product-row check below is skipped too
            // because return exits the method.
            val value = menu.device?.module ?: return
            graphics.renderComponentTooltip(
                NexusFonts.font,
                listOf(
                    value.expected.hoverName,
                    text("module." + if (value.busy) "busy" else if (value.installed.isEmpty) "install_hint" else "installed_hint")
                ),
                mouseX,
                mouseY
            )
        }
        // Hit area of the product icon row drawn in draw()
        if (mouseY - top in 267..289 && mouseX - left in 284..647) {
            // Integer division maps the cursor to a column: mouse 340 past left gives (340-284)/26
            // = 2, the third product; getOrNull ignores columns past the list end.
            val productIndex = (mouseX - left - 284) / 26
            inspection?.products?.getOrNull(productIndex)?.let { graphics.renderTooltip(NexusFonts.font, it.name, mouseX, mouseY) }
        }
    }

    private fun label(
        graphics: GuiGraphics,
        value: Component,
        x: Int,
        y: Int,
        width: Int,
        color: Int,
        scale: Float = 0.75F
    ) {
        NexusTypography.draw(graphics, value, x, y, width, color, scale)
    }

    /**
     * All keys share the gui.nexus_storage prefix, and values fill the translation's placeholders.
     */
    private fun text(key: String, vararg values: Any): MutableComponent =
        Component.translatable("gui.nexus_storage.$key", *values)
}

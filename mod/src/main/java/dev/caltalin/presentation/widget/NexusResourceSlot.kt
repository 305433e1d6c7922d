/*
 * A 20-pixel resource button that draws a panel, highlighted when hovered, focused or selected,
 * plus the icon and amount of its current row. A left click reaches activate(false) through the
 * button's press action, and a right click calls activate(true).
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

class NexusResourceSlot(x: Int, y: Int, private val activate: (Boolean) -> Unit) : NexusButton(x, y, 20, Component.empty(), { activate(false) }) {
    var row: TerminalRow? = null
    var amount: String = ""
    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val active = isHoveredOrFocused || isSelected
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (active) NexusTheme.Panel.active else NexusTheme.Panel.default,
            if (active) NexusTheme.Border.accent else NexusTheme.Border.subtle,
        )
        // With no row assigned, only the empty panel is drawn.
        row?.let {
            NexusResourceIcon.draw(graphics, it.item, it.fluid, x + 2, y + 2, amount, it.visual)
        }
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The right button is handled and consumed here; any other button goes to the parent.
        if (button == 1 && active && visible && isMouseOver(mouseX, mouseY)) {
            activate(true)
            return true
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }
}

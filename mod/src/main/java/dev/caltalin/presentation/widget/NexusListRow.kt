/*
 * A two-line list row with an optional item icon, a title and a summary cut to fit, and a forward
 * arrow near the right edge. The arrow takes the success color when any lane is active.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusListRow(
    x: Int,
    y: Int,
    width: Int,
    pressed: () -> Unit,
) : NexusButton(x, y, width, Component.empty(), pressed) {
    var item: ItemStack = ItemStack.EMPTY
    var activeLanes: Int = 0
    var totalLanes: Int = 0
    var title: Component = Component.empty()
    var summary: Component = Component.empty()

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val highlighted = isSelected || isHoveredOrFocused
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isSelected) NexusTheme.Panel.selected else NexusTheme.Panel.default,
            if (highlighted) NexusTheme.Border.accent else NexusTheme.Border.subtle,
        )
        val font = NexusFonts.font
        // Text starts 24 pixels in when an item icon occupies the left side, otherwise 4 pixels
        // in.
        val inset = if (item.isEmpty) 4 else 24
        if (!item.isEmpty) graphics.renderItem(item, x + 4, y + 2)
        // The arrow gets a 16-pixel-wide box 20 pixels from the right edge and is centred
        // vertically within the row height.
        NexusActionIcon.FORWARD.draw(graphics, x + width - 20, y, 16, height, if (activeLanes > 0) NexusTheme.Status.success else NexusTheme.Text.tertiary)
        // The title stops 20 pixels short of the right edge to clear the arrow. The summary on the
        // second line keeps only a 6-pixel margin.
        graphics.drawString(font, font.plainSubstrByWidth(title.string, width - inset - 20), x + inset, y + 1, NexusTheme.Text.primary, false)
        graphics.drawString(font, font.plainSubstrByWidth(summary.string, width - inset - 6), x + inset, y + 1 + font.lineHeight, NexusTheme.Text.secondary, false)
    }
}

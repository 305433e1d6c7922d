/*
 * A square button showing an item stack centred on a panel. It replaces the parent's whole
 * rendering, so it has no highlight fade and no label.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusItemButton(
    x: Int,
    y: Int,
    size: Int,
    activate: () -> Unit,
) : NexusButton(x, y, size, Component.empty(), activate) {
    var item = ItemStack.EMPTY
    var available: Boolean = false

    init {
        height = size
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isSelected || isHoveredOrFocused) NexusTheme.Panel.active else NexusTheme.Panel.default,
            when {
                // Hover or selection takes precedence, so the available flag only brightens the
                // border of an idle slot.
                isSelected || isHoveredOrFocused -> NexusTheme.Border.accent
                available -> NexusTheme.Border.strong
                else -> NexusTheme.Border.subtle
            },
        )
        // Item icons are 16 pixels square, and this centres one in the button.
        graphics.renderItem(item, x + (width - 16) / 2, y + (height - 16) / 2)
    }
}

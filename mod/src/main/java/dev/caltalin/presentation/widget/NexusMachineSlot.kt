/*
 * A 28 by 28 slot button. An empty slot shows a plus icon in the strong border color; a filled
 * slot shows its item centred.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusMachineSlot(
    x: Int,
    y: Int,
    pressed: () -> Unit,
) : NexusButton(x, y, 28, Component.empty(), pressed) {
    var item: ItemStack = ItemStack.EMPTY

    init {
        // The parent builds the button at the small control height, so setting the height here
        // makes the slot square.
        height = 28
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isSelected) NexusTheme.Panel.selected else NexusTheme.Background.surface,
            if (isHoveredOrFocused || isSelected) NexusTheme.Border.accent else NexusTheme.Border.default,
        )
        if (item.isEmpty) NexusActionIcon.ADD.draw(graphics, x, y, width, height, NexusTheme.Border.strong)
        else graphics.renderItem(item, x + (width - 16) / 2, y + (height - 16) / 2)
    }
}

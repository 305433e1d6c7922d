/*
 * Draws a clickable 123 by 50 slot card that shows either a hardware item or an add prompt.
 * renderWidget paints in layers. First comes a panel whose fill follows hover or focus and whose
 * border follows selection. Then come a small caption and either the add icon or the item with its
 * name. Last is a warning dot when protected is set. All three mutable fields are read on every
 * render, so a change shows on the next frame.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusHardwareBay(x: Int, y: Int, pressed: () -> Unit) :
    NexusButton(x, y, 123, Component.empty(), pressed) {
    var item = ItemStack.EMPTY
    var label: Component = Component.empty()
    var protected: Boolean = false

    init {
        // 50 fits the caption row plus the 25-pixel content row that starts at y + 18 and ends at
        // 43.
        height = 50
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isHoveredOrFocused) NexusTheme.Panel.hover else NexusTheme.Background.surface,
            if (isSelected) NexusTheme.Border.accent else NexusTheme.Border.default,
        )
        NexusTypography.draw(
            graphics,
            label,
            x + NexusTheme.Spacing.sm,
            y + NexusTheme.Spacing.sm,
            width - NexusTheme.Spacing.lg,
            NexusTheme.Text.tertiary,
            0.65f,
        )
        if (item.isEmpty) {
            NexusActionIcon.ADD.draw(
                graphics,
                x,
                y + 18,
                width,
                25,
                NexusTheme.Text.tertiary,
            )
        } else {
            graphics.renderItem(item, x + NexusTheme.Spacing.md, y + 23)
            NexusTypography.draw(
                graphics,
                item.hoverName,
                x + 31,
                y + 27,
                width - 38,
                NexusTheme.Text.primary,
                0.7f,
            )
        }
        if (protected) {
            NexusCanvas.rounded(
                graphics,
                x + width - 8f,
                y + 7f,
                2f,
                2f,
                1f,
                NexusTheme.Status.warning,
            )
        }
    }
}

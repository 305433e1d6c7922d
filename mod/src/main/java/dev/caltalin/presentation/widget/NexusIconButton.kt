/*
 * A button that shows one action icon instead of text and keeps its label as a hover tooltip. Only
 * the label drawing is replaced, so the parent's fading panel still draws beneath the icon.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component

class NexusIconButton(
    x: Int,
    y: Int,
    size: Int,
    private val icon: NexusActionIcon,
    label: Component,
    pressed: () -> Unit,
) : NexusButton(x, y, size, label, pressed) {
    init {
        height = size
        setTooltip(Tooltip.create(label))
    }

    override fun renderLabel(graphics: GuiGraphics) {
        icon.draw(graphics, x, y, width, height, if (active) NexusTheme.Text.primary else NexusTheme.Text.disabled)
    }
}

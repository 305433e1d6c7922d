/*
 * Draws the shared framed panel. The border color fills the whole rectangle first. The fill, a
 * vertical sheen-to-shade gradient, and a surface layer are then painted inset by the border
 * stroke, leaving a frame of border color.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics

object NexusPanel {
    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        fill: Int = NexusTheme.Panel.default,
        border: Int = NexusTheme.Border.subtle,
    ) {
        graphics.fill(x, y, x + width, y + height, border)
        val inset = NexusTheme.Stroke.border
        graphics.fill(x + inset, y + inset, x + width - inset, y + height - inset, fill)
        graphics.fillGradient(x + inset, y + inset, x + width - inset, y + height - inset, NexusTheme.Panel.sheen, NexusTheme.Panel.shade)
        NexusSurface.draw(graphics, x + inset, y + inset, width - inset * 2, height - inset * 2)
    }
}

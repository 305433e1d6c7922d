/*
 * Draws a horizontal bar: an overlay track, then a fill covering value over maximum of its width.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics

object NexusProgressBar {
    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        value: Long,
        maximum: Long,
        color: Int = NexusTheme.Accent.primary,
    ) {
        graphics.fill(x, y, x + width, y + height, NexusTheme.Background.overlay)
        // A maximum of zero or less leaves the track empty. The ratio is clamped, so 30 of 40 over
        // a width of 100 fills 75 pixels, and an overshoot fills exactly the width.
        val filled = if (maximum <= 0L) 0 else ((value.toDouble() / maximum).coerceIn(0.0, 1.0) * width).toInt()
        if (filled > 0) graphics.fill(x, y, x + filled, y + height, color)
    }
}

/*
 * Draws the emblem as a square `size` pixels wide at (x, y), from shapes laid out on a fixed
 * 64-unit grid: a rounded backdrop, two bars, a slanted quad joining them and two nested diamonds.
 * Push and pop keep the translate and scale from leaking into later drawing.
 */
package dev.caltalin.presentation.widget

import net.minecraft.client.gui.GuiGraphics

object NexusMark {
    fun draw(graphics: GuiGraphics, x: Int, y: Int, size: Int) {
        graphics.pose().pushPose()
        graphics.pose().translate(x.toFloat(), y.toFloat(), 0.0f)
        // Uniform scale maps the 64-unit grid onto `size`; for example, size 32 halves every
        // coordinate, so the bar at 14..23 covers 7..11.5 pixels.
        graphics.pose().scale(size / 64.0f, size / 64.0f, 1.0f)
        NexusCanvas.rounded(graphics, 0.0f, 0.0f, 64.0f, 64.0f, 16.0f, 0xFF11181C.toInt())
        graphics.fill(14, 18, 23, 46, 0xFF69D6CB.toInt())
        graphics.fill(41, 18, 50, 46, 0xFFE0EBEC.toInt())
        NexusCanvas.quad(graphics, listOf(23.0f to 18.0f, 41.0f to 38.0f, 41.0f to 46.0f, 23.0f to 26.0f), 0xFFE0EBEC.toInt())
        NexusCanvas.quad(graphics, listOf(26.0f to 28.0f, 32.0f to 22.0f, 38.0f to 28.0f, 32.0f to 34.0f), 0xFF11181C.toInt())
        NexusCanvas.quad(graphics, listOf(29.0f to 28.0f, 32.0f to 25.0f, 35.0f to 28.0f, 32.0f to 31.0f), 0xFF69D6CB.toInt())
        graphics.pose().popPose()
    }
}

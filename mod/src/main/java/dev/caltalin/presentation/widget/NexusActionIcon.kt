/*
 * Draws six action icons from solid rectangles alone, centred in the box given by x, y, width and
 * height. Each icon's side length and line thickness come from the theme, so every icon has the
 * same size and weight.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import kotlin.math.abs
import kotlin.math.min
import net.minecraft.client.gui.GuiGraphics

enum class NexusActionIcon {
    ADD,
    REMOVE,
    BACK,
    FORWARD,
    CLOSE,
    EXPAND;

    fun draw(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, color: Int) {
        val size = NexusTheme.Icon.actionSize
        val stroke = NexusTheme.Icon.stroke
        val left = x + (width - size) / 2
        val top = y + (height - size) / 2
        // This is the offset of a centred stroke. With size 8 and stroke 2 it is 3, so the bar
        // covers rows 3 and 4.
        val center = (size - stroke) / 2
        when (this) {
            ADD, REMOVE -> {
                graphics.fill(left, top + center, left + size, top + center + stroke, color)
                if (this == ADD) graphics.fill(left + center, top, left + center + stroke, top + size, color)
            }
            BACK, FORWARD -> {
                graphics.fill(left, top + center, left + size, top + center + stroke, color)
                for (row in 0 until size) {
                    // This is the row's distance from the middle row, truncated. For size 8, rows
                    // 0 to 7 give 3, 2, 1, 0, 0, 1, 2, 3, so the chevron tip touches the left edge
                    // for BACK and, mirrored, the right edge for FORWARD.
                    val column = abs(row - (size - 1) / 2.0).toInt()
                    val start = if (this == BACK) column else size - stroke - column
                    graphics.fill(left + start, top + row, left + start + stroke, top + row + 1, color)
                }
            }
            CLOSE -> {
                for (row in 0 until size) {
                    // The min keeps each diagonal's stroke from spilling past the icon's right
                    // edge.
                    graphics.fill(left + row, top + row, left + min(size, row + stroke), top + row + 1, color)
                    graphics.fill(left + size - row - 1, top + row, left + min(size, size - row - 1 + stroke), top + row + 1, color)
                }
            }
            EXPAND -> {
                graphics.fill(left, top, left + size, top + stroke, color)
                graphics.fill(left + size - stroke, top, left + size, top + size, color)
                for (row in 0 until size) {
                    graphics.fill(left + size - row - 1, top + row, left + min(size, size - row - 1 + stroke), top + row + 1, color)
                }
            }
        }
    }
}

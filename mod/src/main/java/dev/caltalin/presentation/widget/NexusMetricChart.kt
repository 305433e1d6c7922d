/*
 * Draws two monitor widgets on `GuiGraphics`. `draw` draws a panel with a title, a three-line
 * value grid and a line chart of (time, value) samples placed relative to the newest sample.
 * `ring` draws a 72-segment circular gauge that fills in proportion to value over capacity, with a
 * percentage in the centre. Both draw through `NexusCanvas` and `NexusTypography`.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

object NexusMetricChart {
    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        label: Component,
        samples: List<Pair<Long, Long>>,
        capacity: Long,
        color: Int = NexusTheme.Accent.primary
    ) {
        NexusPanel.draw(graphics, x, y, width, height, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, label, x + 12, y + 10, width - 24, NexusTheme.Text.secondary, 0.75f)
        // The vertical scale takes whichever is larger, capacity or the largest sample, and is at
        // least 1 so the divisions below never divide by zero.
        val maximum = max(1L, maxOf(capacity, samples.maxOfOrNull { it.second } ?: 0L))
        // The plot area is inset from the panel, leaving 40 pixels on the left for grid labels and
        // room above and below for the title and time labels.
        val innerX = (x + 40).toFloat()
        val innerY = (y + 37).toFloat()
        val innerWidth = (width - 54).toFloat()
        val innerHeight = (height - 59).toFloat()
        repeat(3) { index ->
            val gridY = innerY + innerHeight * index / 2.0f
            NexusCanvas.line(graphics, innerX, gridY, innerX + innerWidth, gridY, NexusTheme.Border.subtle, 0.5f)
            NexusTypography.draw(
                graphics,
                Component.literal(DisplayAmounts.decimal(if (index == 0) maximum else maximum / 2 * (2 - index))),
                x + 5,
                gridY.toInt() - 3,
                31,
                NexusTheme.Text.tertiary,
                0.55f
            )
        }
        NexusTypography.draw(graphics, Component.literal("−60 s"), innerX.toInt(), y + height - 14, 42, NexusTheme.Text.tertiary, 0.6f)
        NexusTypography.draw(
            graphics,
            Component.translatable("gui.nexus_storage.monitor_screen.now"),
            x + width - 45,
            y + height - 14,
            34,
            NexusTheme.Text.tertiary,
            0.6f
        )

        // With no samples, the panel, grid and labels are still drawn but no line is.
        val newest = samples.lastOrNull()?.first ?: return
        samples.zipWithNext().forEach { (first, second) ->
            // Only connect neighbouring samples; larger gaps leave the line broken
            if (second.first - first.first in 1..40) {
                // The newest sample sits on the right edge and each earlier time unit moves 1/1200
                // of the width to the left; for example, a sample 600 older lands at the midpoint.
                val firstX = innerX + innerWidth * (1.0f - (newest - first.first) / 1200.0f)
                val secondX = innerX + innerWidth * (1.0f - (newest - second.first) / 1200.0f)
                // A value of 0 maps to the bottom of the plot and `maximum` maps to the top;
                // because `maximum` is at least every sample, no point rises above the area.
                val firstY = innerY + innerHeight * (1.0 - first.second.toDouble() / maximum).toFloat()
                val secondY = innerY + innerHeight * (1.0 - second.second.toDouble() / maximum).toFloat()
                NexusCanvas.line(graphics, firstX, firstY, secondX, secondY, color, 1.0f)
            }
        }
    }

    fun ring(graphics: GuiGraphics, x: Int, y: Int, size: Int, label: Component, value: Long, capacity: Long) {
        // The ratio is clamped to 0..1, so overfull values draw a full ring; zero or negative
        // capacity gives an empty ring and a dash label.
        val ratio = if (capacity > 0L) (value.toDouble() / capacity).coerceIn(0.0, 1.0) else 0.0
        val centerX = x + size / 2.0f
        val centerY = y + size / 2.0f
        // The radius is inset 6 pixels from half the size, which leaves room for the 3-pixel
        // stroke.
        val radius = size / 2.0f - 6
        val segments = 72
        for (segment in 0 until segments) {
            // Angles start at -π/2, which is the top of the circle in screen coordinates where y
            // points down, and sweep clockwise.
            val startAngle = -Math.PI / 2.0 + Math.PI * 2.0 * segment / segments
            val endAngle = -Math.PI / 2.0 + Math.PI * 2.0 * (segment + 1) / segments
            // A segment is lit while its index is below ratio × 72; for example, ratio 0.5 lights
            // segments 0 to 35.
            val color = if (segment < ratio * segments) NexusTheme.Accent.primary else NexusTheme.Border.subtle
            NexusCanvas.line(
                graphics,
                centerX + cos(startAngle).toFloat() * radius,
                centerY + sin(startAngle).toFloat() * radius,
                centerX + cos(endAngle).toFloat() * radius,
                centerY + sin(endAngle).toFloat() * radius,
                color,
                3.0f
            )
        }
        val percentage = Component.literal(if (capacity > 0L) "${(ratio * 100).toInt()}%" else "—")
        NexusTypography.draw(graphics, percentage, x + size / 2 - 17, y + size / 2 - 5, 36, NexusTheme.Text.primary, 1.0f)
        NexusTypography.draw(graphics, label, x - 8, y + size + 3, size + 16, NexusTheme.Text.secondary, 0.7f)
    }
}

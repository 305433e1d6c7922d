/*
 * Draws a fixed 44-pixel header on each call, keeping no state. The mark and title sit on the
 * left, an optional connection glyph and status dot with text on the right, and a thin rule along
 * the bottom. Empty components are treated as absent.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object NexusIdentityHeader {
    const val height = 44

    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        title: Component,
        subtitle: Component = Component.empty(),
        status: Component = Component.empty(),
        online: Boolean = true,
        wireless: Boolean? = null,
    ) {
        NexusMark.draw(graphics, x + 14, y + 10, 24)
        // With no subtitle the title drops to 17 to sit centred; with one it rises to 11 and the
        // subtitle goes at 27. Width minus 230 keeps both off the right side.
        NexusTypography.draw(graphics, title, x + 48, y + if (subtitle.string.isEmpty()) 17 else 11, width - 230, NexusTheme.Text.primary, 1f)
        if (subtitle.string.isNotEmpty()) NexusTypography.draw(graphics, subtitle, x + 48, y + 27, width - 230, NexusTheme.Text.tertiary, 0.65f)
        val right = x + width - NexusTheme.Spacing.xl
        if (wireless != null) connection(graphics, right - 10, y + NexusTheme.Spacing.page - 10, wireless, NexusTheme.Text.secondary)
        // The status moves 28 pixels left only when a connection glyph is drawn, so the two never
        // overlap.
        val end = right - if (wireless == null) 0 else 28
        val color = if (online) NexusTheme.Status.success else NexusTheme.Status.warning
        if (status.string.isNotEmpty()) {
            NexusCanvas.rounded(graphics, end - 98f, y + 21f, 3f, 3f, NexusTheme.Stroke.accent + 0.5f, color)
            NexusTypography.draw(graphics, status, end - 89, y + 18, 89, color, 0.75f)
        }
        graphics.fill(x + NexusTheme.Stroke.accent, y + height - NexusTheme.Stroke.accent, x + width - NexusTheme.Stroke.accent, y + height, NexusTheme.Border.subtle)
    }

    private fun connection(graphics: GuiGraphics, x: Int, y: Int, wireless: Boolean, color: Int) {
        if (wireless) {
            listOf(4f, 7f).forEach { radius ->
                repeat(12) { index ->
                    val from = PI * (1.2 + index * 0.6 / 12)
                    val to = PI * (1.2 + (index + 1) * 0.6 / 12)
                    line(graphics, x, y, color, (cos(from) * radius).toFloat(), (sin(from) * radius + 3).toFloat(), (cos(to) * radius).toFloat(), (sin(to) * radius + 3).toFloat())
                }
            }
            NexusCanvas.rounded(graphics, x - NexusTheme.Stroke.accent.toFloat(), y + 2f, 2f, 2f, 1f, color)
        } else {
            // Wired glyph: a box from (-4,-4) to (4,2), with a stem down to y 6 and three short
            // bars inside at x -2, 0 and 2.
            line(graphics, x, y, color, -4f, -4f, 4f, -4f)
            line(graphics, x, y, color, -4f, -4f, -4f, 2f)
            line(graphics, x, y, color, 4f, -4f, 4f, 2f)
            line(graphics, x, y, color, -4f, 2f, 4f, 2f)
            line(graphics, x, y, color, 0f, 2f, 0f, 6f)
            for (offset in -2..2 step 2) {
                line(graphics, x, y, color, offset.toFloat(), -4f, offset.toFloat(), -1f)
            }
        }
    }

    private fun line(graphics: GuiGraphics, x: Int, y: Int, color: Int, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        NexusCanvas.line(graphics, x + fromX, y + fromY, x + toX, y + toY, color)
    }
}

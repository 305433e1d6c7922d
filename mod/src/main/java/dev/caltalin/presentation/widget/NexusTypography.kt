/*
 * Draws one line of text scaled and cut to a pixel width, either from its left edge or centred on
 * a point. Both draw paths pass the requested scale through scale(), then measure room in unscaled
 * font units, replace overflowing text with a trimmed plain copy ending in an ellipsis, and draw
 * inside a pushed pose so the translation and scale don't leak to later drawing.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFontRaster
import dev.caltalin.presentation.theme.NexusFonts

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

object NexusTypography {
    fun draw(graphics: GuiGraphics, text: Component, x: Int, y: Int, width: Int, color: Int, scale: Float = 0.75f) {
        val font = NexusFonts.font
        val renderedScale = scale(text, scale)
        // Converts the room into unscaled font units: 60 pixels at scale 0.75 allows 80 units.
        val maxWidth = (width / renderedScale).toInt()
        // Reserves room for the ellipsis before cutting, and clamps to zero so a very narrow width
        // yields just the ellipsis; the trimmed copy is plain and drops the original's styling.
        val trimmed = if (font.width(text) > maxWidth) Component.literal(font.plainSubstrByWidth(text.string, (maxWidth - font.width("…")).coerceAtLeast(0)) + "…") else text
        graphics.pose().pushPose()
        graphics.pose().translate(x.toFloat(), y.toFloat(), 0f)
        graphics.pose().scale(renderedScale, renderedScale, 1f)
        graphics.drawString(font, trimmed, 0, 0, color, false)
        graphics.pose().popPose()
    }

    /**
     * Like draw, but x is the horizontal centre of the text; y is still its top. Width is the room
     * in pixels, and text that does not fit it is ellipsised the same way.
     */
    fun centered(graphics: GuiGraphics, text: Component, x: Float, y: Float, width: Int, color: Int, scale: Float = 1f) {
        val font = NexusFonts.font
        val renderedScale = scale(text, scale)
        val maxWidth = (width / renderedScale).toInt()
        val trimmed = if (font.width(text) > maxWidth) Component.literal(font.plainSubstrByWidth(text.string, (maxWidth - font.width("…")).coerceAtLeast(0)) + "…") else text
        graphics.pose().pushPose()
        graphics.pose().translate(x, y, 0f)
        graphics.pose().scale(renderedScale, renderedScale, 1f)
        // Starting at minus half the text width centres it on the translated origin.
        graphics.drawString(font, trimmed, -font.width(trimmed) / 2, 0, color, false)
        graphics.pose().popPose()
    }

    fun scale(text: Component, requested: Float): Float {
        // Bitmap-rendered text (vanilla font or CJK scripts) cannot be scaled below 1.
        val bitmap =
            TerminalPreferences.font.get() == NexusFonts.Choice.MINECRAFT || text.string.codePoints().anyMatch {
                Character.UnicodeScript.of(it) in bitmapScripts
            }
        // Vector text may shrink only down to one raster pixel per unit, while bitmap text never
        // drops below full size.
        return if (!bitmap) requested.coerceAtLeast(1f / NexusFontRaster.pixelsPerUnit) else requested.coerceAtLeast(1f)
    }

    /**
     * Text containing any character from these scripts is treated as bitmap text by scale().
     */
    private val bitmapScripts = setOf(
        Character.UnicodeScript.HAN,
        Character.UnicodeScript.HIRAGANA,
        Character.UnicodeScript.KATAKANA,
        Character.UnicodeScript.HANGUL
    )
}

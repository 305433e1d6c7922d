/*
 * Draws a small pixel badge for a wireless readout and its hover tooltip, and skips both when the
 * readout is null. draw paints the glyph at a fixed origin in the connection color. tooltip
 * hit-tests screen coordinates against that origin shifted by left and top.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.WirelessReadout
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

object WirelessBadge {
    private val x get() = 88
    private val y get() = 8

    /**
     * Each string is a row and each '1' a filled 1x1 pixel; each row is as long as the list, which
     * tooltip relies on by using glyph.size as the width too.
     */
    private val glyph = listOf(
        "0011100",
        "0100010",
        "1000001",
        "0011100",
        "0100010",
        "0000000",
        "0001000"
    )

    fun draw(graphics: GuiGraphics, value: WirelessReadout?) {
        value ?: return
        val color = when {
            value.connected -> NexusTheme.Accent.primary
            else -> NexusTheme.Status.warning
        }
        glyph.forEachIndexed { dy, pixels ->
            pixels.forEachIndexed { dx, pixel ->
                if (pixel == '1') graphics.fill(x + dx, y + dy, x + dx + 1, y + dy + 1, color)
            }
        }
    }

    fun tooltip(graphics: GuiGraphics, font: Font, value: WirelessReadout?, left: Int, top: Int, mouseX: Int, mouseY: Int) {
        value ?: return
        val pad = 4
        // The ranges are inclusive: with left 100 and pad 4, mouseX from 184 (88 + 100 - 4) to 199
        // (184 + 4 + 7 + 4) matches.
        if (mouseX in (left + x - pad)..(left + x + glyph.size + pad) && mouseY in (top + y - pad)..(top + y + glyph.size + pad)) {
            graphics.renderComponentTooltip(font, listOf(
                Component.translatable("gui.nexus_storage.wireless.${if (value.connected) "connected" else "offline"}"),
                Component.translatable("gui.nexus_storage.wireless.range.${value.range.name.lowercase()}"),
                Component.translatable("gui.nexus_storage.wireless.paired_to", value.anchor.toString().take(8), value.dimension)
            ), mouseX, mouseY)
        }
    }
}

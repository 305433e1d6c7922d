/*
 * A sidebar button that draws a panel, a left accent stripe when selected, a 7×7 pixel glyph
 * chosen by its terminal mode, and a label. When the label is wider than the space after the
 * glyph, it is cut and ended with an ellipsis, and the full text goes into a tooltip.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component

/** Terminal sidebar entry with a pixel glyph and a label that is shortened when it does not fit. */
class NexusSidebarItem(x: Int, y: Int, width: Int, private val mode: TerminalMode, label: Component, pressed: () -> Unit) :
    NexusButton(x, y, width, label, pressed) {
    /**
     * Remembers the last overflow state, so the tooltip is rebuilt only when the label starts or
     * stops fitting, not on every frame.
     */
    private var shortened = false
    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isSelected) NexusTheme.Panel.selected else NexusTheme.Panel.default,
            if (isSelected || isHoveredOrFocused) NexusTheme.Border.accent else NexusTheme.Border.subtle,
        )
        if (isSelected) graphics.fill(x, y, x + 1, y + height, NexusTheme.Accent.primary)
        // Modes missing from the glyph table draw the NETWORK glyph instead.
        val icon = glyphs[mode] ?: glyphs.getValue(TerminalMode.NETWORK)
        icon.forEachIndexed { row, line ->
            line.forEachIndexed { column, pixel ->
                if (pixel == '#') {
                    // Each '#' fills a single pixel, offset 6 right and 4 down from the widget's
                    // corner.
                    graphics.fill(
                        x + 6 + column,
                        y + 4 + row,
                        x + 6 + column + 1,
                        y + 4 + row + 1,
                        if (isSelected) NexusTheme.Accent.bright else NexusTheme.Text.secondary,
                    )
                }
            }
        }
        val font = NexusFonts.font
        // Text starts 20 pixels in and keeps a 4-pixel right margin, so an 80-wide item leaves 56
        // pixels for the label.
        val available = width - 20 - 4
        val overflow = font.width(message) > available
        if (shortened != overflow) {
            shortened = overflow
            tooltip = if (overflow) Tooltip.create(message) else null
        }
        val text = if (overflow) {
            // The ellipsis width is reserved first and the cut width is floored at 0, so a very
            // narrow item shows just the ellipsis.
            font.plainSubstrByWidth(message.string, (available - font.width("…")).coerceAtLeast(0)) + "…"
        } else {
            message.string
        }
        graphics.drawString(
            font,
            text,
            x + 20,
            y + 4,
            if (isSelected) NexusTheme.Text.primary else NexusTheme.Text.secondary,
            false,
        )
    }

    companion object {
        /**
         * Each glyph is seven rows of seven characters, where '#' is a filled pixel and '.' is
         * left blank.
         */
        private val glyphs = mapOf(
            TerminalMode.STORAGE to listOf("###.###", "#.#.#.#", "###.###", ".......", "###.###", "#.#.#.#", "###.###"),
            TerminalMode.CRAFTING to listOf("...##..", "..####.", ".####..", "..##...", ".##.#..", "##...#.", "#.....#"),
            TerminalMode.MACHINES to listOf(".#...#.", "#######", ".#...#.", ".#.###.", ".#...#.", "#######", ".#...#."),
            TerminalMode.SERVERS to listOf("#######", "#...#.#", "#######", ".......", "#######", "#...#.#", "#######"),
            TerminalMode.MONITOR to listOf("#######", "#.....#", "#.#...#", "##.#.##", "#...#.#", "#######", "..###.."),
            TerminalMode.TECHNOLOGY to listOf("..###..", ".#...#.", "#..#..#", "#.###.#", "#..#..#", ".#...#.", "..###.."),
            TerminalMode.NETWORK to listOf("..###..", "..#.#..", "..###..", "...#...", ".#####.", ".#...#.", "###.###"),
            TerminalMode.JOBS to listOf("#..####", "##.....", "#..####", ".......", "#..####", "##.....", "#..####"),
            TerminalMode.SETTINGS to listOf("..#....", "#######", "..#....", ".......", "....#..", "#######", "....#.."),
        )
    }
}

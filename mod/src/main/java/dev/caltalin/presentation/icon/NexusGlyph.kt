package dev.caltalin.presentation.icon

import net.minecraft.client.gui.GuiGraphics

/** Pixel glyphs shown before a button's label; each is a 7x7 grid where '#' is one lit pixel. */
enum class NexusGlyph(private val rows: List<String>) {
    CLOSE(listOf("#.....#", ".#...#.", "..#.#..", "...#...", "..#.#..", ".#...#.", "#.....#")),
    SAVE(listOf("......#", ".....##", "#...##.", "##.##..", ".###...", "..#....", ".......")),
    ;

    /**
     * Each '#' becomes a 1×1 fill; the row index is the y offset and the column index the x offset
     * from x, y.
     */
    fun draw(graphics: GuiGraphics, x: Int, y: Int, color: Int) {
        rows.forEachIndexed { row, line ->
            line.forEachIndexed { column, pixel ->
                if (pixel == '#') graphics.fill(x + column, y + row, x + column + 1, y + row + 1, color)
            }
        }
    }

    companion object {
        /**
         * Width and height in pixels of every glyph, matching the seven characters and seven rows
         * of each grid.
         */
        const val SIZE = 7
    }
}

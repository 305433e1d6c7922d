/*
 * Draws a line-art icon for a resource category. It looks up that category's polylines on a
 * 24-unit grid, scales them to `size` and strokes each pair of consecutive points. A category with
 * no entry in `paths` makes `getValue` throw `NoSuchElementException`.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.api.NexusResourceCategory
import net.minecraft.client.gui.GuiGraphics

object NexusResourceCategoryIcon {
    fun draw(
        graphics: GuiGraphics,
        category: NexusResourceCategory,
        x: Int,
        y: Int,
        size: Int,
        color: Int
    ) {
        // The line width scales with the points; for example, size 48 gives scale 2, so the point
        // (3, 13) lands at (x + 6, y + 26) with a 3-pixel stroke.
        val scale = size / 24.0f
        paths.getValue(category).forEach { points ->
            points.zipWithNext().forEach { (from, to) ->
                NexusCanvas.line(
                    graphics,
                    x + from.first * scale,
                    y + from.second * scale,
                    x + to.first * scale,
                    y + to.second * scale,
                    color,
                    1.5f * scale
                )
            }
        }
    }

    /**
     * Each inner list is one open polyline. Closed outlines repeat their first point at the end,
     * and two-point lists draw a single stroke.
     */
    private val paths = mapOf(
        NexusResourceCategory.ITEM to listOf(
            listOf(3 to 13, 7 to 6, 17 to 6, 21 to 13, 17 to 17, 7 to 17, 3 to 13),
            listOf(3 to 13, 21 to 13),
            listOf(7 to 6, 10 to 13),
            listOf(17 to 6, 14 to 13)
        ),
        NexusResourceCategory.FLUID to listOf(
            listOf(5 to 9, 19 to 9, 17 to 20, 7 to 20, 5 to 9),
            listOf(7 to 9, 7 to 6, 9 to 3, 15 to 3, 17 to 6, 17 to 9)
        ),
        NexusResourceCategory.CHEMICAL to listOf(
            listOf(10 to 6, 7 to 9, 7 to 18, 9 to 21, 15 to 21, 17 to 18, 17 to 9, 14 to 6, 10 to 6),
            listOf(10 to 6, 10 to 3, 14 to 3, 14 to 6),
            listOf(7 to 11, 17 to 11)
        ),
        NexusResourceCategory.HEAT to listOf(
            listOf(
                12 to 2, 12 to 7, 16 to 10, 18 to 7, 20 to 13, 19 to 17,
                16 to 20, 10 to 21, 6 to 18, 4 to 14, 6 to 9, 8 to 11, 12 to 2
            ),
            listOf(10 to 20, 9 to 16, 12 to 12, 15 to 16, 14 to 20)
        ),
        NexusResourceCategory.OTHER to listOf(
            listOf(4 to 4, 9 to 4, 9 to 9, 4 to 9, 4 to 4),
            listOf(15 to 4, 20 to 4, 20 to 9, 15 to 9, 15 to 4),
            listOf(4 to 15, 9 to 15, 9 to 20, 4 to 20, 4 to 15),
            listOf(15 to 17, 21 to 17),
            listOf(18 to 14, 18 to 20)
        )
    )
}

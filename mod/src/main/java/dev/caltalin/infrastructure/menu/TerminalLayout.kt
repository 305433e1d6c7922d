/*
 * Fixed sizes and positions for the Terminal screen: a 14-by-4 entry grid (56 per page) at 22
 * pitch, a 9-column inventory at 18 pitch, and a search box limited to 64 characters.
 */
package dev.caltalin.infrastructure.menu

/** Layout constants for the Terminal screen. */
object TerminalLayout {
    const val width = 432
    const val height = 256
    const val columns = 14
    const val inventoryColumns = 9
    const val rows = 4
    const val pageSize = columns * rows
    const val panelRows = 4

    const val gridX = 104
    const val gridY = 54
    const val gridPitch = 22

    const val inventoryX = 144
    const val inventoryY = 164
    const val inventoryPitch = 18
    const val hotbarY = 222

    const val searchY = 28
    const val searchWidth = 240
    const val maxQueryLength = 64
}

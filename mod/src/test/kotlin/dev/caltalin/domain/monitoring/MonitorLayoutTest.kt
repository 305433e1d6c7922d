/*
 * Checks that replacing a tile in a monitor layout gives a new layout only when the tile stays on
 * the grid and overlaps no other tile, and null otherwise.
 */
package dev.caltalin.domain.monitoring

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class MonitorLayoutTest {
    private val layout = MonitorLayout(4, 3, listOf(MonitorTile(MonitorWidget.ENERGY, 0, 0, 2, 2), MonitorTile(MonitorWidget.JOBS, 3, 0)))

    @Test
    fun `a move or resize that overlaps or leaves the grid is refused`() {
        assertNull(layout.replacing(1, MonitorTile(MonitorWidget.JOBS, 1, 1)))
        // Two rows tall from row 2 runs past the grid's 3 rows.
        assertNull(layout.replacing(1, MonitorTile(MonitorWidget.JOBS, 3, 2, 1, 2)))
        assertNull(layout.replacing(0, MonitorTile(MonitorWidget.ENERGY, -1, 0, 2, 2)))
        val moved = MonitorTile(MonitorWidget.JOBS, 2, 2, 2, 1)
        assertEquals(listOf(layout.tiles[0], moved), layout.replacing(1, moved)?.tiles)
    }
}

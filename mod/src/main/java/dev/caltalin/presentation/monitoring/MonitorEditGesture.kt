package dev.caltalin.presentation.monitoring

import dev.caltalin.domain.monitoring.MonitorTile
import kotlin.math.roundToInt

/** The sides of a tile a drag has grabbed; none grabbed moves the tile. */
data class MonitorEdges(val left: Boolean, val right: Boolean, val top: Boolean, val bottom: Boolean)

/**
 * A drag on a tile that started at startX, startY (in cells): it moves the tile by the whole cells
 * the pointer has travelled, or, when edges were grabbed, moves those edges instead.
 */
class MonitorEditGesture(private val tile: MonitorTile, private val startX: Double, private val startY: Double, private val edges: MonitorEdges) {
    /**
     * Offsets round to the nearest whole cell, e.g. 1.6 cells from the start moves by 2. Every
     * call starts from the original tile, not from the previous result.
     */
    fun moved(x: Double, y: Double): MonitorTile {
        val dx = (x - startX).roundToInt()
        val dy = (y - startY).roundToInt()
        if (!edges.left && !edges.right && !edges.top && !edges.bottom) return tile.copy(x = tile.x + dx, y = tile.y + dy)
        var result = tile
        // The left and top edges move the origin and shrink the size by the same amount, so the
        // opposite edge stays in place.
        if (edges.left) result = result.copy(x = result.x + dx, width = result.width - dx)
        if (edges.right) result = result.copy(width = result.width + dx)
        if (edges.top) result = result.copy(y = result.y + dy, height = result.height - dy)
        if (edges.bottom) result = result.copy(height = result.height + dy)
        return result
    }
}

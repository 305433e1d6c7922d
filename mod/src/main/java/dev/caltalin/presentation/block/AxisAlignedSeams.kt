package dev.caltalin.presentation.block

import java.util.TreeSet
import kotlin.math.abs

/**
 * Every corner of a model's quads, indexed by the axis-aligned lines they lie on, so a quad's
 * perimeter can be walked with the corners of its neighbours that sit on its edges (T-junctions).
 * Only axis-aligned edges are searched, and points match only on exactly equal coordinates.
 */
class AxisAlignedSeams(quads: List<List<Point>>) {
    data class Point(val x: Float, val y: Float, val z: Float) {
        // Adding 0 turns -0.0 into 0.0, so both zeros name the same line.
        operator fun get(axis: Int): Float = when (axis) { 0 -> x; 1 -> y; else -> z } + 0f
    }

    /**
     * A point of a quad's perimeter: the edge it lies on (edge n runs from corner n to corner
     * n + 1), how far along that edge (0 at its start corner), and its exact position.
     */
    class Entry(val edge: Int, val fraction: Float, val position: FloatArray)

    /**
     * A line is named by its axis and its two fixed coordinates. For example, axis 0 with 1 and
     * 0.5 is the x-parallel line at y = 1, z = 0.5.
     */
    private data class Line(val axis: Int, val first: Float, val second: Float)

    // For each axis-aligned line, the coordinates along it at which some corner lies.
    private val lines = HashMap<Line, TreeSet<Float>>()

    /**
     * Each corner is filed under three lines, one per axis. A corner shared by several quads adds
     * its value to each set only once.
     */
    init {
        quads.flatten().forEach { point ->
            repeat(3) { axis -> lines.getOrPut(line(point, axis)) { TreeSet() }.add(point[axis]) }
        }
    }

    /**
     * The four corners in order, each followed by the seam points strictly inside its edge, nearest
     * first; exactly four entries when no other corner lies on an edge.
     */
    fun boundary(points: List<Point>): List<Entry> = points.indices.flatMap { edge ->
        val start = points[edge]
        val end = points[(edge + 1) % points.size]
        // The edge is axis-aligned only when exactly one coordinate differs between its ends.
        val axis = (0..2).singleOrNull { start[it] != end[it] }
        val corner = Entry(edge, 0f, floatArrayOf(start.x, start.y, start.z))
        // An edge that is not parallel to one axis, or has no length, gets no seam points.
        if (axis == null) return@flatMap listOf(corner)
        val from = start[axis]
        val to = end[axis]
        // Exclusive bounds leave out the edge's own corners. Sorting by distance from the start
        // puts the points in walking order whichever way the edge runs.
        val inside = lines[line(start, axis)]?.subSet(minOf(from, to), false, maxOf(from, to), false)
            ?.sortedBy { abs(it - from) }
            .orEmpty()
        listOf(corner) + inside.map { value ->
            val position = floatArrayOf(start.x, start.y, start.z).also { it[axis] = value }
            // On an edge from 0 to 1, a seam at 0.25 has fraction 0.25. On the reversed edge from
            // 1 to 0, the same seam has fraction 0.75.
            Entry(edge, (value - from) / (to - from), position)
        }
    }

    private fun line(point: Point, axis: Int): Line {
        val others = (0..2).filter { it != axis }
        // The other two axes are taken in ascending order, so every corner on a line builds the
        // same key.
        return Line(axis, point[others[0]], point[others[1]])
    }
}

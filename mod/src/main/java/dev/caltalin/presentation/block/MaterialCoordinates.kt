package dev.caltalin.presentation.block

import kotlin.math.abs

/**
 * Texture coordinates for unbaked mesh faces, projected onto the plane the face most nearly lies
 * in, one texture tile per tileSize model units, so the grain lines up across neighbouring faces.
 */
object MaterialCoordinates {
    /**
     * One (u, v) per point, taken from the same-numbered reference point: the reference face fixes
     * both the projection plane and the positions, so an animated face keeps its texture while it
     * moves. Coordinates are not wrapped and may run past 0..1 to repeat the tile.
     */
    fun project(points: Array<FloatArray>, tileSize: Float, reference: Array<FloatArray>): Array<FloatArray> {
        // The normal comes from the reference face, so the projection plane stays fixed while
        // animated points move.
        val normal = IndustrialFace.normal(reference)
        // On a tie the lowest axis wins, because maxBy keeps the first largest.
        val axis = (0..2).maxBy { abs(normal[it]) }
        return Array(points.size) { index ->
            val (x, y, z) = reference[index]
            // Mirrored on the back-facing side of each axis so the texture is read the right way
            // round from outside; v grows downwards as y falls.
            when (axis) {
                // With tileSize 16, an x-facing reference point (0, 8, 4) with a positive normal
                // gives (-0.25, -0.5).
                0 -> floatArrayOf(if (normal[0] > 0) -z else z, -y)
                1 -> floatArrayOf(x, if (normal[1] > 0) z else -z)
                else -> floatArrayOf(if (normal[2] > 0) x else -x, -y)
            }.let { (u, v) -> floatArrayOf(u / tileSize, v / tileSize) }
        }
    }
}

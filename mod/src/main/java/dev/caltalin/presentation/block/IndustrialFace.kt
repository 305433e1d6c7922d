/*
 * Holds one mesh face with its color, emissive flag and UVs, and computes a unit normal from its
 * first three points on construction.
 */
package dev.caltalin.presentation.block

import kotlin.math.sqrt

data class IndustrialFace(val points: Array<FloatArray>, val color: Int, val emissive: Boolean, val uv: Array<FloatArray>) {
    val normal: FloatArray = normal(points)

    companion object {
        fun normal(points: Array<FloatArray>): FloatArray {
            // Normal is (p1 − p0) × (p2 − p0) scaled to length 1; (0,0,0), (1,0,0), (0,1,0) give
            // (0,0,1).
            val a = FloatArray(3) { points[1][it] - points[0][it] }
            val b = FloatArray(3) { points[2][it] - points[0][it] }
            val normal = floatArrayOf(
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0],
            )
            val length = normal.sumOf { it.toDouble() * it }.toFloat().let(::sqrt)
            require(length > 0f && length.isFinite()) { "Degenerate industrial mesh face" }
            return FloatArray(3) { normal[it] / length }
        }
    }
}

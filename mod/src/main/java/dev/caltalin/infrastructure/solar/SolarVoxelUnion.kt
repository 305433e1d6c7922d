/*
 * Merges axis-aligned boxes into one voxel shape on a grid whose cell walls are the boxes' own
 * edges, marking covered cells in a bitset; Union then reports the input boxes from toAabbs.
 */
package dev.caltalin.infrastructure.solar

import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.shapes.ArrayVoxelShape
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

object SolarVoxelUnion {
    fun create(boxes: List<AABB>): VoxelShape {
        if (boxes.isEmpty()) return Shapes.empty()
        if (boxes.size == 1) return Shapes.create(boxes.single())

        // Grid built from every distinct box edge; each cell covered by a box gets filled.
        val xs = coordinates(boxes.flatMap { listOf(it.minX, it.maxX) })
        val ys = coordinates(boxes.flatMap { listOf(it.minY, it.maxY) })
        val zs = coordinates(boxes.flatMap { listOf(it.minZ, it.maxZ) })
        // With x ranges [0,1] and [0.5,2], xs is [0,0.5,1,2], giving three cells.
        val voxels = BitSetDiscreteVoxelShape(xs.size - 1, ys.size - 1, zs.size - 1)

        for (box in boxes) {
            // Every edge is in its array, so binarySearch returns an exact index, never an
            // insertion point.
            val x0 = xs.binarySearch(box.minX)
            val x1 = xs.binarySearch(box.maxX)
            val y0 = ys.binarySearch(box.minY)
            val y1 = ys.binarySearch(box.maxY)
            val z0 = zs.binarySearch(box.minZ)
            val z1 = zs.binarySearch(box.maxZ)
            // Ranges are half-open: in the example the first box fills cells 0 and 1, the second
            // fills 1 and 2, and a zero-thickness box fills none.
            for (x in x0 until x1) for (y in y0 until y1) for (z in z0 until z1) voxels.fill(x, y, z)
        }

        return Union(voxels, xs, ys, zs, boxes.toList())
    }

    private fun coordinates(values: List<Double>): DoubleArray =
        values.distinct().sorted().toDoubleArray()

    private class Union(
        voxels: BitSetDiscreteVoxelShape,
        xs: DoubleArray,
        ys: DoubleArray,
        zs: DoubleArray,
        private val boxes: List<AABB>,
    ) : ArrayVoxelShape(voxels, xs, ys, zs) {
        override fun toAabbs(): List<AABB> = boxes
    }
}

/** Stand-in for Minecraft 1.21.1's Shapes: the empty shape and single-box shapes. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new ArrayVoxelShape(new BitSetDiscreteVoxelShape(0, 0, 0), new double[] {0}, new double[] {0}, new double[] {0});

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** The empty shape when the box has no volume. */
    public static VoxelShape create(AABB box) {
        if (box.maxX - box.minX < 1.0E-7 || box.maxY - box.minY < 1.0E-7 || box.maxZ - box.minZ < 1.0E-7) return EMPTY;
        // Minecraft returns its full-block shape or an eighth-grid shape when the corners allow,
        // but this stub always builds one cell on the box's own coordinates.
        BitSetDiscreteVoxelShape cell = new BitSetDiscreteVoxelShape(1, 1, 1);
        cell.fill(0, 0, 0);
        return new ArrayVoxelShape(cell, new double[] {box.minX, box.maxX}, new double[] {box.minY, box.maxY}, new double[] {box.minZ, box.maxZ});
    }

    /** The union of the shapes, on a grid of all their boxes' coordinates. */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) boxes.addAll(other.toAabbs());
        if (boxes.isEmpty()) return EMPTY;
        double[][] lines = new double[3][];
        for (int axis = 0; axis < 3; axis++) {
            TreeSet<Double> values = new TreeSet<>();
            for (AABB box : boxes) values.addAll(List.of(min(box, axis), max(box, axis)));
            lines[axis] = values.stream().mapToDouble(Double::doubleValue).toArray();
        }
        BitSetDiscreteVoxelShape cells = new BitSetDiscreteVoxelShape(lines[0].length - 1, lines[1].length - 1, lines[2].length - 1);
        for (AABB box : boxes) {
            int[] from = new int[3];
            int[] to = new int[3];
            for (int axis = 0; axis < 3; axis++) {
                from[axis] = Arrays.binarySearch(lines[axis], min(box, axis));
                to[axis] = Arrays.binarySearch(lines[axis], max(box, axis));
            }
            for (int x = from[0]; x < to[0]; x++) for (int y = from[1]; y < to[1]; y++) for (int z = from[2]; z < to[2]; z++) cells.fill(x, y, z);
        }
        return new ArrayVoxelShape(cells, lines[0], lines[1], lines[2]);
    }

    private static double min(AABB box, int axis) { return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ; }

    private static double max(AABB box, int axis) { return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ; }
}

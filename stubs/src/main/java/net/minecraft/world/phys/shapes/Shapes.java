/** Stand-in for Minecraft 1.21.1's Shapes: the empty shape and single-box shapes. */
package net.minecraft.world.phys.shapes;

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
        BitSetDiscreteVoxelShape cell = new BitSetDiscreteVoxelShape(1, 1, 1);
        cell.fill(0, 0, 0);
        return new ArrayVoxelShape(cell, new double[] {box.minX, box.maxX}, new double[] {box.minY, box.maxY}, new double[] {box.minZ, box.maxZ});
    }
}

/** Stand-in for Minecraft 1.21.1's ArrayVoxelShape: a cell grid whose lines sit at the given coordinates. */
package net.minecraft.world.phys.shapes;

public class ArrayVoxelShape extends VoxelShape {
    private final double[] xs;
    private final double[] ys;
    private final double[] zs;

    public ArrayVoxelShape(DiscreteVoxelShape shape, double[] xs, double[] ys, double[] zs) {
        super(shape);
        if (xs.length != shape.getXSize() + 1 || ys.length != shape.getYSize() + 1 || zs.length != shape.getZSize() + 1)
            throw new IllegalArgumentException("Lengths of point arrays must be consistent with the size of the VoxelShape.");
        this.xs = xs.clone();
        this.ys = ys.clone();
        this.zs = zs.clone();
    }

    @Override
    protected double[] coords(int axis) {
        return axis == 0 ? xs : axis == 1 ? ys : zs;
    }
}

/** Stand-in for Minecraft 1.21.1's VoxelShape: a cell grid placed on per-axis coordinates. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    protected final DiscreteVoxelShape shape;

    protected VoxelShape(DiscreteVoxelShape shape) {
        this.shape = shape;
    }

    /** Coordinates of the grid lines along an axis: 0 = x, 1 = y, 2 = z. */
    protected abstract double[] coords(int axis);

    /** One box per filled cell. */
    public List<AABB> toAabbs() {
        double[] xs = coords(0);
        double[] ys = coords(1);
        double[] zs = coords(2);
        List<AABB> boxes = new ArrayList<>();
        // One box per cell here, where Minecraft merges neighbouring full cells into larger boxes.
        for (int x = 0; x < shape.getXSize(); x++)
            for (int y = 0; y < shape.getYSize(); y++)
                for (int z = 0; z < shape.getZSize(); z++)
                    if (shape.isFull(x, y, z)) boxes.add(new AABB(xs[x], ys[y], zs[z], xs[x + 1], ys[y + 1], zs[z + 1]));
        return boxes;
    }
}

/** Stand-in for Minecraft 1.21.1's BitSetDiscreteVoxelShape: a cell grid kept in a BitSet. */
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

public final class BitSetDiscreteVoxelShape extends DiscreteVoxelShape {
    private final BitSet storage;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        super(xSize, ySize, zSize);
        this.storage = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) {
        // A cell outside the grid throws here, which Minecraft's version does not check.
        if (x < 0 || y < 0 || z < 0 || x >= xSize || y >= ySize || z >= zSize) throw new IndexOutOfBoundsException("Cell " + x + ", " + y + ", " + z + " outside " + xSize + "x" + ySize + "x" + zSize);
        return (x * ySize + y) * zSize + z;
    }

    @Override
    public boolean isFull(int x, int y, int z) {
        return storage.get(index(x, y, z));
    }

    @Override
    public void fill(int x, int y, int z) {
        storage.set(index(x, y, z));
    }
}

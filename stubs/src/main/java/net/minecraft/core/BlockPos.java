/** Stand-in for Minecraft 1.21.1's BlockPos: an immutable block position, packed into a long like the game does. */
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private static final int PACKED_XZ = 26;
    private static final int PACKED_Y = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & ((1L << PACKED_XZ) - 1)) << (PACKED_XZ + PACKED_Y)
            | ((long) z & ((1L << PACKED_XZ) - 1)) << PACKED_Y
            | ((long) y & ((1L << PACKED_Y) - 1));
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << (64 - PACKED_XZ - PACKED_XZ - PACKED_Y) >> (64 - PACKED_XZ));
        int y = (int) (packed << (64 - PACKED_Y) >> (64 - PACKED_Y));
        int z = (int) (packed << (64 - PACKED_XZ - PACKED_Y) >> (64 - PACKED_XZ));
        return new BlockPos(x, y, z);
    }

    public BlockPos offset(int x, int y, int z) {
        return x == 0 && y == 0 && z == 0 ? this : new BlockPos(getX() + x, getY() + y, getZ() + z);
    }

    public BlockPos offset(Vec3i vector) { return offset(vector.getX(), vector.getY(), vector.getZ()); }

    public BlockPos subtract(Vec3i vector) { return offset(-vector.getX(), -vector.getY(), -vector.getZ()); }

    public BlockPos relative(Direction direction) { return relative(direction, 1); }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() { return relative(Direction.UP); }

    public BlockPos above(int distance) { return relative(Direction.UP, distance); }

    public BlockPos below() { return relative(Direction.DOWN); }

    public BlockPos immutable() { return this; }
}

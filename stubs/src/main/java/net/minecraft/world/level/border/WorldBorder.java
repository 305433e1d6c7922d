/** Stand-in for Minecraft 1.21.1's WorldBorder: the default border, 29,999,984 blocks out. */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public static final double MAX_SIZE = 5.9999968E7;

    public boolean isWithinBounds(BlockPos position) {
        return Math.abs(position.getX() + 0.5) < MAX_SIZE / 2 && Math.abs(position.getZ() + 0.5) < MAX_SIZE / 2;
    }
}

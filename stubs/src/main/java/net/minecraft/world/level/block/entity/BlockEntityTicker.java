/** Stand-in for Minecraft 1.21.1's BlockEntityTicker: runs once per level tick for a block entity. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockEntityTicker<T extends BlockEntity> {
    void tick(Level level, BlockPos position, BlockState state, T entity);
}

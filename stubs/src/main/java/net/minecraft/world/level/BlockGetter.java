/** Stand-in for Minecraft 1.21.1's BlockGetter: reads block states and block entities. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos position);

    BlockEntity getBlockEntity(BlockPos position);
}

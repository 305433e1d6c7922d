/** Stand-in for Minecraft 1.21.1's LevelAccessor: a level as blocks see it during updates. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    boolean hasChunk(int chunkX, int chunkZ);

    boolean isClientSide();

    boolean setBlock(BlockPos position, BlockState state, int flags);
}

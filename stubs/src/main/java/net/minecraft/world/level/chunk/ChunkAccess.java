/** Stand-in for Minecraft 1.21.1's ChunkAccess: a chunk, at its position, with its block entities. */
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
    public abstract ChunkPos getPos();

    public abstract Map<BlockPos, BlockEntity> getBlockEntities();
}

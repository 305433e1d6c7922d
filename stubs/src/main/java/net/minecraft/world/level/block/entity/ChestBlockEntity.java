/** Stand-in for Minecraft 1.21.1's ChestBlockEntity: 27 slots of items, saved with the block. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos position, BlockState state) {
        super(BlockEntityType.CHEST, position, state, 27);
    }

    @Override
    public int getMaxStackSize() { return 64; }
}

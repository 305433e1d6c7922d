/** Stand-in for Minecraft 1.21.1's FurnaceBlockEntity: a furnace that smelts. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockPos position, BlockState state) {
        super(BlockEntityType.FURNACE, position, state, RecipeType.SMELTING);
    }
}

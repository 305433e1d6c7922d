/** Stand-in for Mekanism 10.7's one-process machines: the crusher, enrichment chamber and energized smelter. */
package mekanism.common.tile.prefab;

import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityElectricMachine extends TileEntityProgressMachine {
    public TileEntityElectricMachine(BlockEntityType<?> type, BlockPos position, BlockState state, MekanismRecipeType<ItemStackToItemStackRecipe> recipeType) {
        super(type, position, state, recipeType, 1);
    }
}

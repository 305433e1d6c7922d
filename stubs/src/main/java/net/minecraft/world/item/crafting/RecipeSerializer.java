/** Stand-in for Minecraft 1.21.1's RecipeSerializer: reads a recipe of one type from its data. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = () -> SmeltingRecipe.CODEC;
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = () -> ShapedRecipe.CODEC;
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = () -> ShapelessRecipe.CODEC;

    MapCodec<T> codec();
}

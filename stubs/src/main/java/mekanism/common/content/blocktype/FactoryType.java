/** Stand-in for Mekanism 10.7's FactoryType: the item-to-item kinds of factory and the recipes each runs. */
package mekanism.common.content.blocktype;

import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.common.recipe.MekanismRecipeType;

public enum FactoryType {
    /**
     * Only three kinds here, where Mekanism has more, such as compressing and sawing.
     */
    SMELTING(MekanismRecipeType.SMELTING), ENRICHING(MekanismRecipeType.ENRICHING), CRUSHING(MekanismRecipeType.CRUSHING);

    private final MekanismRecipeType<ItemStackToItemStackRecipe> recipeType;

    FactoryType(MekanismRecipeType<ItemStackToItemStackRecipe> recipeType) {
        this.recipeType = recipeType;
    }

    public MekanismRecipeType<ItemStackToItemStackRecipe> getRecipeType() { return recipeType; }
}

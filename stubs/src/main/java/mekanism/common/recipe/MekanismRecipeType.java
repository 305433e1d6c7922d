/** Stand-in for Mekanism 10.7's recipe types: the recipes the server's datapacks hold of each type (the host adds them). */
package mekanism.common.recipe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ItemStackToChemicalRecipe;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.RotaryRecipe;
import net.minecraft.world.level.Level;

public final class MekanismRecipeType<R> {
    public static final MekanismRecipeType<ItemStackToItemStackRecipe> CRUSHING = new MekanismRecipeType<>();
    public static final MekanismRecipeType<ItemStackToItemStackRecipe> ENRICHING = new MekanismRecipeType<>();
    public static final MekanismRecipeType<ItemStackToItemStackRecipe> SMELTING = new MekanismRecipeType<>();
    public static final MekanismRecipeType<ItemStackToChemicalRecipe> OXIDIZING = new MekanismRecipeType<>();
    public static final MekanismRecipeType<ChemicalChemicalToChemicalRecipe> CHEMICAL_INFUSING = new MekanismRecipeType<>();
    public static final MekanismRecipeType<RotaryRecipe> ROTARY = new MekanismRecipeType<>();

    private final List<R> recipes = new CopyOnWriteArrayList<>();

    private MekanismRecipeType() {
    }

    /**
     * The level is ignored and only added recipes are returned, where Mekanism reads them from the
     * level's recipe manager.
     */
    public List<R> getRecipes(Level level) { return List.copyOf(recipes); }

    /** The host loads a recipe of this type from a datapack. */
    public void addRecipe(R recipe) { recipes.add(recipe); }
}

/** Stand-in for Minecraft 1.21.1's AbstractCookingRecipe: one ingredient cooked into a result over a cooking time. */
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractCookingRecipe implements Recipe<Object> {
    protected final Ingredient ingredient;
    protected final ItemStack result;
    protected final int cookingTime;

    /**
     * No experience, group or category here, though the game's cooking recipes carry them.
     */
    protected AbstractCookingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    @Override
    public List<Ingredient> getIngredients() { return List.of(ingredient); }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    public int getCookingTime() { return cookingTime; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + ingredient + " -> " + result + " in " + cookingTime + "]"; }
}

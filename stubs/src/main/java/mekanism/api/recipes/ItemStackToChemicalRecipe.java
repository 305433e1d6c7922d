/** Stand-in for Mekanism 10.7's item-to-chemical recipes (oxidizing). */
package mekanism.api.recipes;

import mekanism.api.chemical.ChemicalStack;
import net.minecraft.resources.ResourceLocation;

public record ItemStackToChemicalRecipe(ResourceLocation id, ItemStackIngredient input, ChemicalStack output) {
}

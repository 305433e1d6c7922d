/** Stand-in for Mekanism 10.7's two-chemical recipes (chemical infusing). */
package mekanism.api.recipes;

import mekanism.api.chemical.ChemicalStack;
import net.minecraft.resources.ResourceLocation;

public record ChemicalChemicalToChemicalRecipe(ResourceLocation id, ChemicalStack leftInput, ChemicalStack rightInput, ChemicalStack output) {
}

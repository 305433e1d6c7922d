/** Stand-in for Mekanism 10.7's rotary recipes: a fluid and a chemical that the condensentrator turns into each other. */
package mekanism.api.recipes;

import mekanism.api.chemical.ChemicalStack;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

public record RotaryRecipe(ResourceLocation id, FluidStack fluid, ChemicalStack chemical) {
}

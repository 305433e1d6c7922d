/** Stand-in for Mekanism 10.7's item-to-item recipes (crushing, enriching, smelting). */
package mekanism.api.recipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ItemStackToItemStackRecipe(ResourceLocation id, ItemStackIngredient input, ItemStack output) {
}

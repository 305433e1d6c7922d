package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionRecipeTemplate
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.RecipeHolder

/** Crafting table recipes (the components, machines and modules are crafted so) as templates for crafting machines. */
internal class ComponentRecipeTranslator(private val level: ServerLevel) {
    fun translate(holder: RecipeHolder<*>): List<ProductionRecipeTemplate> {
        val recipe = holder.value() as? CraftingRecipe ?: return emptyList()
        // Each crafting ingredient counts 1, and equal ones are merged with their total. An empty
        // result or an ingredient matching no item gives an empty list. These templates do not go
        // through RecipeIngredientCache.
        return listOfNotNull(template(level, holder.id().toString(), recipe, "minecraft:crafting", ingredients(level, recipe.ingredients.map { it to 1 })))
    }
}

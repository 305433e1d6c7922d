package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.integration.vanilla.VanillaPhysicalMachine
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.crafting.AbstractCookingRecipe
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeHolder

/**
 * The game's cooking recipes as templates: for cookers installed in the network, under the recipe
 * type as capability, while the server gives virtual cooking an energy (0 leaves cooking to furnaces
 * in the world); and their physical equivalents, under the block that cooks them in the world.
 */
internal class VanillaRecipeTranslator(private val level: ServerLevel, private val energy: Long, private val cache: RecipeIngredientCache) {
    fun translate(holder: RecipeHolder<*>): ProductionRecipeTemplate? {
        val recipe = holder.value() as? AbstractCookingRecipe ?: return null
        // With energy 0 or less, virtual cooking is off and no in-network template is offered. The
        // capability is the recipe type's id.
        return if (energy > 0L) template(holder, BuiltInRegistries.RECIPE_TYPE.getKey(recipe.type).toString()) else null
    }

    fun physical(holder: RecipeHolder<*>): ProductionRecipeTemplate? {
        val recipe = holder.value() as? AbstractCookingRecipe ?: return null
        // Recipe types with no cooker block in VanillaPhysicalMachine.cookers get no physical
        // template.
        return template(holder, VanillaPhysicalMachine.cookers[BuiltInRegistries.RECIPE_TYPE.getKey(recipe.type).toString()] ?: return null)
    }

    private fun template(holder: RecipeHolder<*>, capability: String): ProductionRecipeTemplate? {
        val id = holder.id().toString()
        // Both templates of one recipe use the same cache id, so its ingredients are derived once
        // for either.
        return template(level, id, holder.value(), capability, cache.ingredients(id) { ingredients(level, holder.value().ingredients.map { it to 1 }) })
    }
}

/** The recipe's result per operation from ingredients, or null when the recipe gives nothing or takes what nothing is. */
internal fun template(level: ServerLevel, id: String, recipe: Recipe<*>, capability: String, ingredients: List<ProductionIngredient>?): ProductionRecipeTemplate? {
    val result = recipe.getResultItem(level.registryAccess())
    if (result.isEmpty || ingredients.isNullOrEmpty()) return null
    // One operation yields the result stack's count of its item.
    return ProductionRecipeTemplate(ProductionRecipeId(id), ingredients, mapOf(ItemResourceCodec(level.registryAccess()).key(result) to result.count.toLong()), ProductionCapabilityId(capability))
}

/** Ingredients with their counts, equal ones merged; empty slots are left out, and one nothing matches makes it null. */
internal fun ingredients(level: ServerLevel, ingredients: List<Pair<Ingredient, Int>>): List<ProductionIngredient>? {
    val codec = ItemResourceCodec(level.registryAccess())
    val merged = linkedMapOf<Set<dev.caltalin.api.resource.ResourceKey>, Long>()
    for ((ingredient, count) in ingredients) {
        if (ingredient.isEmpty) continue
        // ifEmpty returns from ingredients() itself: one ingredient matching no item makes the
        // whole recipe's list null.
        val options = ingredient.items.mapTo(linkedSetOf()) { codec.key(it) }.ifEmpty { return null }
        // Ingredients with equal option sets merge. Example: two slots taking {A, B} at count 1
        // become one ingredient {A, B} of amount 2.
        merged[options] = (merged[options] ?: 0L) + count
    }
    return merged.map { (options, amount) -> ProductionIngredient(options, amount) }
}

/*
 * Describes an industrial machine recipe that is read from data through a hand-written MapCodec,
 * and turns such a recipe into a production template. The codec pulls each input's item and count
 * out of "inputs", and the item and count out of "result". A missing count is taken as 1. Any
 * RuntimeException raised while parsing becomes an error DataResult instead of propagating.
 * IndustrialRecipeTranslator hands a recipe to template under the capability
 * "nexus_storage:<machine>", with ingredients looked up in the cache by recipe id.
 */
package dev.caltalin.infrastructure.recipe

import com.mojang.serialization.DataResult
import com.mojang.serialization.DynamicOps
import com.mojang.serialization.MapCodec
import com.mojang.serialization.MapLike
import dev.caltalin.infrastructure.crafting.RecipeIngredientCache
import dev.caltalin.infrastructure.crafting.ingredients
import dev.caltalin.infrastructure.crafting.template
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.infrastructure.registry.NexusRecipes
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.RecipeType

/**
 * A recipe of an industrial machine: its inputs, each an item with a count, made into result by the
 * machine its id names. Read from {"machine", "inputs": [{"item", "count"}], "result": {"id", "count"}}.
 */
class IndustrialRecipe(val machine: String, val inputs: List<Pair<Ingredient, Int>>, val result: ItemStack) : Recipe<Any> {
    /**
     * Returns only the ingredients; their counts are kept in inputs and are not part of this list.
     */
    override fun getIngredients(): List<Ingredient> = inputs.map { it.first }

    override fun getResultItem(registries: HolderLookup.Provider): ItemStack = result

    override fun getSerializer(): RecipeSerializer<*> = NexusRecipes.industrialSerializer.get()

    override fun getType(): RecipeType<*> = NexusRecipes.industrial.get()

    override fun toString(): String = "IndustrialRecipe[$machine: ${inputs.map { "${it.second} ${it.first}" }} -> $result]"

    companion object {
        val CODEC = object : MapCodec<IndustrialRecipe>() {
            // Every orThrow below throws on a missing or wrongly typed field, and the catch at the
            // end turns that into a DataResult error.
            override fun <T> decode(ops: DynamicOps<T>, input: MapLike<T>): DataResult<IndustrialRecipe> = try {
                fun map(value: T): MapLike<T> = ops.getMap(value).orThrow
                // ResourceLocation.parse throws on a malformed id, which ends up as the decode
                // error.
                fun item(value: T) = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ops.getStringValue(value).orThrow))
                // A null value gives 1. A number is truncated by toInt, so a count of 2.7 becomes
                // 2.
                fun count(value: T?) = value?.let { ops.getNumberValue(it).orThrow.toInt() } ?: 1
                // Each input becomes a single-item Ingredient paired with its count, in the order
                // the list gives.
                val inputs = ops.getStream(input.get("inputs")).orThrow.map { map(it).let { entry -> Ingredient.of(item(entry.get("item"))) to count(entry.get("count")) } }.toList()
                val result = map(input.get("result"))
                DataResult.success(IndustrialRecipe(ops.getStringValue(input.get("machine")).orThrow, inputs, ItemStack(item(result.get("id")), count(result.get("count")))))
            } catch (exception: RuntimeException) {
                // The exception message is carried in the error, so the data that failed to load
                // can be traced.
                DataResult.error { "Invalid industrial recipe: ${exception.message}" }
            }
        }
    }
}

/** Industrial recipes as templates, under their machine's capability "nexus_storage:<machine>". */
internal class IndustrialRecipeTranslator(private val level: ServerLevel, private val cache: RecipeIngredientCache) {
    /**
     * The lambda builds the ingredients from recipe.inputs and is handed to the cache under the
     * recipe id. The result is null whenever template gives null.
     */
    fun translate(id: String, recipe: IndustrialRecipe): ProductionRecipeTemplate? =
        template(level, id, recipe, "nexus_storage:${recipe.machine}", cache.ingredients(id) { ingredients(level, recipe.inputs) })
}

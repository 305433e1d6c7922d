/*
 * Exercises the crafting planner on small log, plank and stick recipes. Given a target stack, the
 * stock on hand and a recipe catalog, plan returns either a Planned inventory of ordered
 * operations with what they consume and leave over, or a Failed result naming one problem.
 * Producers come ahead of the operations that use them, and each operation lists the indices of
 * those it depends on. A template with alternative ingredients resolves to a concrete recipe, and
 * the Policy strategy decides which producer is tried first.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.recipe.RecipeCatalog
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class ProductionPlannerTest {
    private fun item(name: String) = ResourceKey(ResourceTypeId.ITEM, "minecraft:$name")
    private val crafting = ProductionCapabilityId("nexus_storage:crafting")
    /**
     * Every test recipe shares the one capability, so only inputs and outputs tell them apart.
     */
    private fun recipe(name: String, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>) =
        ProductionRecipe(ProductionRecipeId(name), inputs, outputs, crafting)

    private val log = item("oak_log")
    private val planks = item("oak_planks")
    private val stick = item("stick")
    private val planksRecipe = recipe("planks", mapOf(log to 1), mapOf(planks to 4))
    private val stickRecipe = recipe("sticks", mapOf(planks to 2), mapOf(stick to 4))

    @Test
    fun `two levels deep with part of an ingredient in stock`() {
        val result = ProductionPlanner().plan(ResourceStack(stick, 8), mapOf(planks to 1, log to 5), RecipeCatalog(listOf(planksRecipe, stickRecipe)))
        val inventory = assertIs<ProductionPlanner.Result.Planned>(result).inventory
        // 8 sticks need 2 operations and 4 planks: 1 from stock, 3 from one log (4 planks, 1 left).
        assertEquals(listOf(planksRecipe to 1L, stickRecipe to 2L), inventory.operations.map { it.recipe to it.operations })
        // The stick operation at index 1 depends on the planks operation at index 0.
        assertEquals(setOf(0), inventory.operations[1].dependencies)
        // Consumed counts only what came from stock: the one stock plank and the log, not the
        // planks made.
        assertEquals(mapOf(planks to 1L, log to 1L), inventory.consumed)
        // The leftover is the fourth plank the log made beyond the 3 needed.
        assertEquals(mapOf(planks to 1L), inventory.leftovers)
    }

    @Test
    fun `stock covers part of the operations and the rest is produced`() {
        // 3 planks in stock feed one stick operation; the second needs a log.
        val result = ProductionPlanner().plan(ResourceStack(stick, 8), mapOf(planks to 3, log to 1), RecipeCatalog(listOf(stickRecipe, planksRecipe)))
        val inventory = assertIs<ProductionPlanner.Result.Planned>(result).inventory
        assertEquals(listOf(planksRecipe, stickRecipe), inventory.operations.map { it.recipe })
        // All 3 stock planks and the one log are consumed.
        assertEquals(mapOf(planks to 3L, log to 1L), inventory.consumed)
    }

    @Test
    fun `template picks the option in stock`() {
        val birch = item("birch_log")
        // The template takes one of two logs; only birch is in stock, so the planned operation has
        // birch as its concrete input.
        val template = ProductionRecipeTemplate(ProductionRecipeId("any_planks"), listOf(ProductionIngredient(setOf(log, birch), 1)), mapOf(planks to 4), crafting)
        val result = ProductionPlanner().plan(ResourceStack(planks, 4), mapOf(birch to 1), RecipeCatalog(listOf(template)))
        val inventory = assertIs<ProductionPlanner.Result.Planned>(result).inventory
        assertEquals(mapOf(birch to 1L), inventory.operations.single().recipe.inputs)
    }

    @Test
    fun `cycle, missing resource, overflow and depth come back as problems`() {
        // back turns a stick into a plank, closing a loop with the stick recipe.
        val back = recipe("back", mapOf(stick to 1), mapOf(planks to 1))
        // The cycle path starts and ends at the stick it comes back to.
        assertEquals(
            ProductionPlanner.Result.Failed(PlanningProblem.Cycle(listOf(stick, planks, stick))),
            ProductionPlanner().plan(ResourceStack(stick, 4), emptyMap(), RecipeCatalog(listOf(stickRecipe, back))),
        )
        // With empty stock, 4 sticks need 2 planks, and one log makes them, so exactly 1 log is
        // missing.
        assertEquals(
            ProductionPlanner.Result.Failed(PlanningProblem.MissingResource(log, 1)),
            ProductionPlanner().plan(ResourceStack(stick, 4), emptyMap(), RecipeCatalog(listOf(stickRecipe, planksRecipe))),
        )
        // Long.MAX_VALUE sticks at 8 planks each need more planks than a Long holds, so the
        // planner fails with QuantityOverflow.
        assertEquals(
            ProductionPlanner.Result.Failed(PlanningProblem.QuantityOverflow),
            ProductionPlanner().plan(ResourceStack(stick, Long.MAX_VALUE), emptyMap(), RecipeCatalog(listOf(recipe("big", mapOf(planks to 8), mapOf(stick to 1))))),
        )
        // The log is in stock, but the planks under the sticks go deeper than maxDepth 1 allows.
        assertEquals(
            ProductionPlanner.Result.Failed(PlanningProblem.LimitExceeded("depth")),
            ProductionPlanner(ProductionPlanner.Limits(maxDepth = 1)).plan(ResourceStack(stick, 4), mapOf(log to 1), RecipeCatalog(listOf(stickRecipe, planksRecipe))),
        )
    }

    @Test
    fun `resource saving strategy tries the cheaper producer first`() {
        // costly spends 4 logs where stickRecipe spends 2 planks for the same 4 sticks.
        val costly = recipe("costly", mapOf(log to 4), mapOf(stick to 4))
        val planner = ProductionPlanner(policy = ProductionPlanner.Policy(ProductionStrategy.RESOURCE_SAVING))
        val result = planner.plan(ResourceStack(stick, 4), mapOf(log to 4, planks to 2), RecipeCatalog(listOf(costly, stickRecipe)))
        // Stock covers both; RESOURCE_SAVING picks stickRecipe, and the single operation shows no
        // planks had to be made.
        assertEquals(stickRecipe, assertIs<ProductionPlanner.Result.Planned>(result).inventory.operations.single().recipe)
    }
}

/*
 * Lazily lists the ways a requested resource stack can be met: first from the planning inventory,
 * then through each producing recipe in the policy's order. Each recipe is tried for the whole
 * shortfall. When stock covers only some of its operations, the recipe is also split into a
 * produced prefix and a remainder that goes back through resolve. Failures are recorded on the
 * shared SearchBudget rather than thrown for each recipe. Every yielded Resolution lists
 * stock-acquisition dependencies before production ones.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

internal fun ProductionPlanner.resolveSequence(
    original: PlanningInventory,
    request: ResourceStack,
    path: List<ResourceKey>,
    budget: ProductionPlanner.SearchBudget,
    catalog: RecipeCatalog,
    mixedDepth: Int,
): Sequence<ProductionPlanner.Resolution> = sequence {
    // Stock is taken from a copy, and that copy, less what was acquired, is the inventory every
    // recipe below builds on.
    val inventory = original.copy()
    val acquired = inventory.acquire(request.key, request.amount)
    if (acquired.remaining == 0L) {
        yield(ProductionPlanner.Resolution(inventory, acquired.dependencies))
        return@sequence
    }
    // A key already on the path means the request depends on itself, so the cycle, including the
    // repeated key, is recorded and nothing is yielded.
    if (request.key in path) {
        budget.setFailure(PlanningProblem.Cycle(path + request.key))
        return@sequence
    }
    if (path.size >= limits.maxDepth) ProductionPlanner.reject(PlanningProblem.LimitExceeded("depth"))
    // This is set before any recipe is tried, so with no producers this shortfall is the failure
    // left on the budget. A recipe's own failures may replace it.
    budget.setFailure(PlanningProblem.MissingResource(request.key, acquired.remaining))
    for (recipe in policy.order(catalog.producers(request.key))) {
        budget.visitCandidate(recipe.id)
        try {
            val missing = ResourceStack(request.key, acquired.remaining)
            val resolutions: Sequence<ProductionPlanner.Resolution> = when (recipe) {
                is ProductionRecipe -> produce(missing, recipe, inventory, catalog, path + request.key, budget)
                is ProductionRecipeTemplate -> produceTemplate(missing, recipe, inventory, catalog, path + request.key, budget)
            }
            // Results are yielded as they arrive, so if the caller stops consuming, later recipes
            // are never visited.
            for (resolution in resolutions) {
                yield(resolution.copy(dependencies = acquired.dependencies + resolution.dependencies))
            }
            // Ceiling division of the missing amount by the recipe's output per operation, e.g. 10
            // missing at 4 per operation gives 3 operations.
            val operations = (missing.amount - 1L) / recipe.outputs.getValue(missing.key) + 1L
            val stocked = stockedOperations(recipe, inventory, operations)
            // Only part of the operations can be covered from stock: produce that part, then resolve the rest again.
            if (stocked in 1..<operations) {
                if (mixedDepth >= limits.maxDepth) ProductionPlanner.reject(PlanningProblem.LimitExceeded("mixed recipes"))
                // multiplyExact throws on overflow, which is caught below as QuantityOverflow and
                // abandons only this recipe. For example, 2 stocked operations at 4 per operation
                // produce 8, leaving 2 of 10 for the remainder.
                val produced = Math.multiplyExact(stocked, recipe.outputs.getValue(missing.key))
                val prefixRequest = ResourceStack(missing.key, produced)
                val prefixes = when (recipe) {
                    is ProductionRecipe -> produce(prefixRequest, recipe, inventory, catalog, path + request.key, budget)
                    is ProductionRecipeTemplate -> produceTemplate(prefixRequest, recipe, inventory, catalog, path + request.key, budget)
                }
                for (prefix in prefixes) {
                    val remainder = ResourceStack(missing.key, missing.amount - produced)
                    // The remainder is resolved from the prefix's inventory, with mixedDepth
                    // raised by one, so repeated splitting reaches the limit checked above.
                    for (suffix in resolve(remainder, prefix.inventory, catalog, path, budget, mixedDepth + 1)) {
                        yield(suffix.copy(dependencies = acquired.dependencies + prefix.dependencies + suffix.dependencies))
                    }
                }
            }
        } catch (_: ArithmeticException) {
            budget.setFailure(PlanningProblem.QuantityOverflow)
        }
    }
}

package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

/**
 * Plans how to obtain a resource: from stock first, then from the producers the catalog offers,
 * recursively, in the order the strategy gives.
 */
class ProductionPlanner(
    val limits: Limits = Limits(),
    val policy: Policy = Policy(ProductionStrategy.BALANCED),
) {
    /**
     * maxDepth bounds both the request path and the mixed-recipe recursion; maxCandidates counts
     * recipes tried across the whole search.
     */
    data class Limits(val maxDepth: Int = 16, val maxCandidates: Int = 4096)

    /** Orders the producers of one resource for a strategy; BALANCED keeps the catalog's order. */
    class Policy(val strategy: ProductionStrategy) {
        fun order(recipes: Collection<ProductionRecipeOffer>): Iterable<ProductionRecipeOffer> = when (strategy) {
            ProductionStrategy.BALANCED -> recipes
            // Fewest input units per output unit first.
            ProductionStrategy.RESOURCE_SAVING -> recipes.sortedBy { inputUnits(it).toDouble() / it.outputs.values.sum() }
            // Most output per operation first, so fewer operations run.
            ProductionStrategy.FAST -> recipes.sortedByDescending { it.outputs.values.sum() }
        }

        /**
         * A template counts each ingredient's amount once, whichever option is chosen.
         */
        private fun inputUnits(offer: ProductionRecipeOffer): Long = when (offer) {
            is ProductionRecipe -> offer.inputs.values.sum()
            is ProductionRecipeTemplate -> offer.ingredients.sumOf { it.amount }
        }
    }

    /** Counts candidate recipes tried and keeps the last problem met, reported when nothing resolves. */
    class SearchBudget(private val limit: Int) {
        /**
         * Each new problem replaces the last, so the one reported is the latest met.
         */
        var failure: PlanningProblem? = null
            private set
        private var candidates = 0

        fun setFailure(problem: PlanningProblem) {
            failure = problem
        }

        fun visitCandidate(@Suppress("UNUSED_PARAMETER") id: ProductionRecipeId) {
            // Passing the limit throws, which ends the whole search rather than one branch.
            if (++candidates > limit) reject(PlanningProblem.LimitExceeded("candidates"))
        }
    }

    /** One way to meet a request: the inventory after it, and the operations the request waits for. */
    data class Resolution(val inventory: PlanningInventory, val dependencies: Set<Int>)

    sealed interface Result {
        data class Planned(val inventory: PlanningInventory) : Result
        data class Failed(val problem: PlanningProblem) : Result
    }

    /**
     * No stack trace and no suppression, because it only carries problem out of the search.
     */
    private class Rejected(val problem: PlanningProblem) : RuntimeException(null, null, false, false)

    /** Plans request against stock with the catalog's recipes; the first resolution found wins. */
    fun plan(request: ResourceStack, stock: Map<ResourceKey, Long>, catalog: RecipeCatalog): Result {
        val budget = SearchBudget(limits.maxCandidates)
        return try {
            // The sequence is lazy, so only the work needed for the first resolution runs.
            resolve(request, PlanningInventory(stock), catalog, emptyList(), budget, 0).firstOrNull()
                ?.let { Result.Planned(it.inventory) }
                ?: Result.Failed(budget.failure ?: PlanningProblem.MissingResource(request.key, request.amount))
        } catch (rejected: Rejected) {
            Result.Failed(rejected.problem)
        } catch (_: ArithmeticException) {
            Result.Failed(PlanningProblem.QuantityOverflow)
        }
    }

    internal fun resolve(
        request: ResourceStack,
        inventory: PlanningInventory,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
        mixedDepth: Int,
    ): Sequence<Resolution> = resolveSequence(inventory, request, path, budget, catalog, mixedDepth)

    /** Runs enough operations of recipe for request, resolving each input first. */
    internal fun produce(
        request: ResourceStack,
        recipe: ProductionRecipe,
        inventory: PlanningInventory,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
    ): Sequence<Resolution> {
        val operations = operations(request, recipe)
        // The exact multiply throws on overflow instead of wrapping.
        val inputs = recipe.inputs.map { (key, amount) -> ResourceStack(key, Math.multiplyExact(amount, operations)) }
        // Inputs resolve in recipe order, each on the inventory the previous one left.
        return inputs(inputs, 0, Resolution(inventory, emptySet()), catalog, path, budget)
            .map { resolved -> finish(request, recipe, operations, resolved) }
    }

    /** Like produce, trying each ingredient's options in order until the inputs resolve. */
    internal fun produceTemplate(
        request: ResourceStack,
        recipe: ProductionRecipeTemplate,
        inventory: PlanningInventory,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
    ): Sequence<Resolution> {
        val operations = operations(request, recipe)
        // Options are tried depth-first; chosen keeps one option per ingredient, in ingredient
        // order.
        fun choose(index: Int, chosen: List<ResourceKey>, resolved: Resolution): Sequence<Resolution> = sequence {
            if (index == recipe.ingredients.size) {
                yield(finish(request, recipe.resolve(chosen), operations, resolved))
                return@sequence
            }
            val ingredient = recipe.ingredients[index]
            val amount = Math.multiplyExact(ingredient.amount, operations)
            for (option in ingredient.options) {
                // Each input restarts mixedDepth at 0, so the mixed bound applies per request, not
                // across inputs.
                for (next in resolve(ResourceStack(option, amount), resolved.inventory, catalog, path, budget, 0)) {
                    yieldAll(choose(index + 1, chosen + option, Resolution(next.inventory, resolved.dependencies + next.dependencies)))
                }
            }
        }
        return choose(0, emptyList(), Resolution(inventory, emptySet()))
    }

    /** How many of operations the inventory can feed right now without producing anything. */
    internal fun stockedOperations(recipe: ProductionRecipeOffer, inventory: PlanningInventory, operations: Long): Long =
        when (recipe) {
            is ProductionRecipe -> recipe.inputs.minOfOrNull { (key, amount) -> inventory.available(key) / amount }
            is ProductionRecipeTemplate -> recipe.ingredients.minOfOrNull { ingredient ->
                ingredient.options.maxOf { inventory.available(it) } / ingredient.amount
            }
        }?.coerceAtMost(operations) ?: operations

    private fun inputs(
        inputs: List<ResourceStack>,
        index: Int,
        resolved: Resolution,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
    ): Sequence<Resolution> = if (index == inputs.size) sequenceOf(resolved) else sequence {
        // Each input restarts mixedDepth at 0, as with template ingredients.
        for (next in resolve(inputs[index], resolved.inventory, catalog, path, budget, 0)) {
            yieldAll(inputs(inputs, index + 1, Resolution(next.inventory, resolved.dependencies + next.dependencies), catalog, path, budget))
        }
    }

    /** Plans the operations on the resolved inventory and takes the request out of their output. */
    private fun finish(request: ResourceStack, recipe: ProductionRecipe, operations: Long, resolved: Resolution): Resolution {
        // A copy, so the resolved inventory that sibling branches share stays unchanged.
        val inventory = resolved.inventory.copy()
        val operation = inventory.plan(recipe, operations, resolved.dependencies)
        // The new operation is always a dependency, and whatever exceeds request stays as
        // leftovers.
        return Resolution(inventory, inventory.acquire(request.key, request.amount).dependencies + operation)
    }

    /**
     * Ceiling division; getValue throws when recipe does not output the key. An amount of 0 still
     * gives 1, since -1 / n truncates to 0.
     */
    private fun operations(request: ResourceStack, recipe: ProductionRecipeOffer): Long =
        (request.amount - 1L) / recipe.outputs.getValue(request.key) + 1L

    companion object {
        /** Abandons the whole search with problem. */
        fun reject(problem: PlanningProblem): Nothing = throw Rejected(problem)
    }
}

package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.resource.ResourceKey

/**
 * What a plan may still draw on: the stock it started from and the outputs of the operations it
 * has planned so far, each lot remembering the operation that makes it.
 */
class PlanningInventory private constructor(
    private val stock: MutableMap<ResourceKey, Long>,
    private val lots: MutableMap<ResourceKey, MutableList<Lot>>,
    private val planned: MutableList<PlannedOperation>,
    private val used: MutableMap<ResourceKey, Long>,
) {
    /**
     * Amounts of 0 or less are dropped, so stock only ever holds positive amounts.
     */
    constructor(stock: Map<ResourceKey, Long>) : this(stock.filterValues { it > 0L }.toMutableMap(), linkedMapOf(), mutableListOf(), linkedMapOf())

    /** One planned run of recipe, operations times, after the operations it depends on. */
    data class PlannedOperation(val index: Int, val recipe: ProductionRecipe, val operations: Long, val dependencies: Set<Int>)

    data class Acquisition(val remaining: Long, val dependencies: Set<Int>)

    private data class Lot(val operation: Int, val amount: Long)

    val operations: List<PlannedOperation> get() = planned

    /** Amounts taken from the starting stock. */
    val consumed: Map<ResourceKey, Long> get() = used

    /** Outputs of planned operations that nothing in the plan takes. */
    val leftovers: Map<ResourceKey, Long>
        get() = lots.mapValues { (_, lots) -> lots.sumOf(Lot::amount) }.filterValues { it > 0L }

    /**
     * The lot lists are copied too, so branches never share mutable state; lots and planned
     * operations are immutable values.
     */
    fun copy(): PlanningInventory = PlanningInventory(
        stock.toMutableMap(),
        lots.mapValuesTo(linkedMapOf()) { it.value.toMutableList() },
        planned.toMutableList(),
        used.toMutableMap(),
    )

    /**
     * Overflow throws ArithmeticException, which the planner reports as QuantityOverflow.
     */
    fun available(key: ResourceKey): Long = Math.addExact(stock[key] ?: 0L, lots[key].orEmpty().sumOf(Lot::amount))

    /**
     * Takes up to amount of key, planned outputs first and then stock; remaining is what could not
     * be taken, dependencies the operations whose outputs were taken.
     */
    fun acquire(key: ResourceKey, amount: Long): Acquisition {
        var remaining = amount
        val dependencies = linkedSetOf<Int>()
        val queue = lots[key]
        // Lots are taken oldest first, so earlier operations are drawn on before later ones.
        while (remaining > 0L && !queue.isNullOrEmpty()) {
            val lot = queue.first()
            val taken = minOf(remaining, lot.amount)
            remaining -= taken
            dependencies += lot.operation
            // A partly taken lot is replaced by a smaller one, keeping its operation.
            if (taken == lot.amount) queue.removeAt(0) else queue[0] = lot.copy(amount = lot.amount - taken)
        }
        val fromStock = minOf(remaining, stock[key] ?: 0L)
        if (fromStock > 0L) {
            // A key taken down to 0 stays in stock.
            stock[key] = stock.getValue(key) - fromStock
            used[key] = Math.addExact(used[key] ?: 0L, fromStock)
            remaining -= fromStock
        }
        return Acquisition(remaining, dependencies)
    }

    /** Records operations of recipe and adds their outputs as lots; returns the operation's index. */
    fun plan(recipe: ProductionRecipe, operations: Long, dependencies: Set<Int>): Int {
        // The index is the position in planned, so dependencies can only name earlier operations.
        val index = planned.size
        planned += PlannedOperation(index, recipe, operations, dependencies)
        for ((key, amount) in recipe.outputs) {
            // For example, 4 per operation over 3 operations gives a lot of 12.
            lots.getOrPut(key, ::mutableListOf) += Lot(index, Math.multiplyExact(amount, operations))
        }
        return index
    }
}

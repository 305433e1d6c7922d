package dev.caltalin.api.production

import dev.caltalin.api.resource.ResourceKey

/** Identifies a recipe across the catalog. */
@JvmInline
value class ProductionRecipeId(val value: String) {
    /**
     * toString gives the bare value so ids print as written.
     */
    override fun toString(): String = value
}

/** One ingredient of a template: any one of its options, amount per operation. */
data class ProductionIngredient(val options: Set<ResourceKey>, val amount: Long) {
    init {
        // An empty option set or a zero amount is rejected, so every ingredient takes something
        // from storage.
        require(options.isNotEmpty() && amount > 0L) { "Invalid ingredient" }
    }
}

/** What the planner may use to produce a resource: a fixed recipe or a template with options. */
sealed interface ProductionRecipeOffer {
    val id: ProductionRecipeId
    val outputs: Map<ResourceKey, Long>
    val capability: ProductionCapabilityId
}

/** A recipe with fixed inputs and outputs per operation, run by a machine with its capability. */
data class ProductionRecipe(
    override val id: ProductionRecipeId,
    val inputs: Map<ResourceKey, Long>,
    override val outputs: Map<ResourceKey, Long>,
    override val capability: ProductionCapabilityId,
) : ProductionRecipeOffer {
    init {
        // A recipe may have no inputs but must have outputs, and every amount must be positive.
        require(outputs.isNotEmpty() && (inputs.values + outputs.values).all { it > 0L }) { "Invalid recipe $id" }
    }
}

/** A recipe whose ingredients each accept several resources; planning picks one per ingredient. */
data class ProductionRecipeTemplate(
    override val id: ProductionRecipeId,
    val ingredients: List<ProductionIngredient>,
    override val outputs: Map<ResourceKey, Long>,
    override val capability: ProductionCapabilityId,
) : ProductionRecipeOffer {
    init {
        // Ingredients are not checked here; each ProductionIngredient checked itself when it was
        // built.
        require(outputs.isNotEmpty() && outputs.values.all { it > 0L }) { "Invalid recipe template $id" }
    }

    /** The concrete recipe once each ingredient has its chosen resource. */
    fun resolve(choices: List<ResourceKey>): ProductionRecipe {
        val inputs = linkedMapOf<ResourceKey, Long>()
        // Two ingredients resolved to the same key add up, e.g. 2 and 3 give 5; overflow throws.
        // zip stops at the shorter list, so surplus choices are ignored.
        ingredients.zip(choices) { ingredient, key -> inputs[key] = Math.addExact(inputs[key] ?: 0L, ingredient.amount) }
        // ProductionRecipe checks its amounts again in its own init.
        return ProductionRecipe(id, inputs, outputs, capability)
    }
}

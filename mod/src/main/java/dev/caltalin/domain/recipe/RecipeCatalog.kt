package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.resource.ResourceKey

/** The recipes a network can run, indexed by what they produce. */
class RecipeCatalog(offers: Collection<ProductionRecipeOffer>) {
    /**
     * An offer with several outputs is listed under each of them, in the order the offers were
     * given.
     */
    private val byOutput: Map<ResourceKey, List<ProductionRecipeOffer>> =
        offers.flatMap { offer -> offer.outputs.keys.map { it to offer } }.groupBy({ it.first }, { it.second })

    fun producers(key: ResourceKey): Collection<ProductionRecipeOffer> = byOutput[key].orEmpty()
}

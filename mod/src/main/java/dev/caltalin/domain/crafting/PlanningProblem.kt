package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey

/** Why a request could not be planned. */
sealed interface PlanningProblem {
    /** Producing the last key of path needs that key again. */
    data class Cycle(val path: List<ResourceKey>) : PlanningProblem

    /** The search passed one of the planner's limits. */
    data class LimitExceeded(val what: String) : PlanningProblem

    /** Nothing in stock or in the catalog covers amount more of key. */
    data class MissingResource(val key: ResourceKey, val amount: Long) : PlanningProblem

    /** An amount grew past what a Long holds. */
    data object QuantityOverflow : PlanningProblem
}

package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.domain.job.JobState
import java.util.UUID

/**
 * One operation of a job step (its ordinal-th run of recipe) on a machine lane. Its production
 * dispatches it (the inputs leave storage, a ticket names the run), reports progress, and ends it
 * as completed (the outputs are in storage) or, when cancelling, as returned (the inputs are back).
 */
class ExternalOperation(
    val machine: UUID,
    val lane: Int,
    val job: UUID,
    val step: Int,
    val ordinal: Long,
    val recipe: ProductionRecipe,
) {
    /**
     * Null until dispatch; once set, the inputs have left storage.
     */
    var ticket: UUID? = null
        private set
    var cancelling = false
        /**
         * Set by the scheduler when its job is cancelled.
         */
        internal set
    var problem: String? = null
        private set
    var ticks = 0
        private set
    /** What the last advance reported. */
    var state = JobState.QUEUED
        internal set
    /** COMPLETED once the outputs are delivered, CANCELLED once the inputs are returned; null before. */
    var outcome: JobState? = null
        /**
         * Once this is set, the scheduler removes the operation and frees its lane.
         */
        private set

    /** Sets what keeps the operation waiting; null clears it. */
    fun problem(message: String?) {
        problem = message
    }

    fun progress(ticks: Int) {
        // This replaces the tick count, it does not add to it.
        this.ticks = ticks
    }

    fun dispatched(ticket: UUID) {
        this.ticket = ticket
    }

    fun completed() {
        outcome = JobState.COMPLETED
    }

    fun returned() {
        outcome = JobState.CANCELLED
    }
}

package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.resource.TransformResult
import java.util.UUID

/** Runs operations on one kind of machine: each call moves operation on as far as it can and tells its state. */
fun interface ExternalProduction {
    fun advance(operation: ExternalOperation): JobState
}

/**
 * Runs operations on machines installed in the network itself: the inputs leave storage when an
 * operation is dispatched, and the outputs arrive after duration ticks.
 */
class VirtualProduction(
    private val inventory: ConnectedProductionInventory,
    private val duration: (ProductionRecipe) -> Int,
) : ExternalProduction {
    override fun advance(operation: ExternalOperation): JobState {
        // Before dispatch nothing has left storage, so a cancelling operation has nothing to give
        // back.
        if (operation.ticket == null) {
            if (operation.cancelling) return JobState.CANCELLING
            // Dispatch consumes the inputs and produces nothing; the ticket is set only if the
            // transfer commits.
            return transfer(operation, operation.recipe.inputs, emptyMap()) { operation.dispatched(UUID.randomUUID()) }
                ?: JobState.RUNNING
        }
        // A cancelled run gives its inputs back, however far it had come.
        if (operation.cancelling) {
            return transfer(operation, emptyMap(), operation.recipe.inputs) { operation.returned() } ?: JobState.CANCELLING
        }
        // The duration is read again on every call, so a changed duration takes effect at once.
        val duration = duration(operation.recipe)
        // The clamp keeps ticks at or below duration. With duration 100, ticks runs 1 to 100, then
        // the outputs are tried on every call until they commit.
        operation.progress(minOf(operation.ticks + 1, duration))
        if (operation.ticks < duration) return JobState.RUNNING
        return transfer(operation, emptyMap(), operation.recipe.outputs) { operation.completed() } ?: JobState.COMPLETED
    }

    /** Commits the transfer and runs then, returning null; or returns what the transfer waits for. */
    private fun transfer(
        operation: ExternalOperation,
        consume: Map<ResourceKey, Long>,
        produce: Map<ResourceKey, Long>,
        then: () -> Unit,
    ): JobState? {
        // The transfer goes through the job's own reservation.
        val prepared = inventory.prepareTransfer(operation.job, consume, produce)
        return when (prepared.result) {
            TransformResult.COMMITTED -> {
                // Only COMMITTED commits; every waiting result returns without calling commit or
                // then.
                prepared.commit()
                then()
                null
            }
            TransformResult.WAITING_TRANSFER -> JobState.WAITING_TRANSFER
            TransformResult.WAITING_RESOURCE -> JobState.WAITING_RESOURCE
            TransformResult.WAITING_OUTPUT_SPACE -> JobState.WAITING_OUTPUT_SPACE
        }
    }
}

package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.addExact
import dev.caltalin.domain.resource.TransformResult
import java.util.UUID

/**
 * The storage a network's jobs draw on and deliver into. A job reserves its stock when it starts;
 * its operations consume from what it holds and deliver outputs that it then holds, until it
 * releases what is left when it ends.
 */
class ConnectedProductionInventory(private val storage: () -> AggregatedStorage) {
    /** Holds amounts for job when all of them are available; otherwise holds nothing and is false. */
    fun reserve(job: UUID, amounts: Map<ResourceKey, Long>): Boolean {
        // Asks for the storage on every call, so each call works on the current storage.
        val storage = storage()
        if (!storage.canAcquire(amounts)) return false
        // Adds to whatever the job already holds.
        storage.reservations.change(job, amounts)
        return true
    }

    /** Frees all that job holds for anyone to take. */
    fun release(job: UUID) = storage().reservations.release(job)

    /**
     * Prepares taking consume out of what job holds and storing produce for it. The result is
     * WAITING_RESOURCE when job does not hold or storage does not have consume, WAITING_OUTPUT_SPACE
     * when produce does not fit; commit makes it only when COMMITTED. The amount is all it moves.
     */
    fun prepareTransfer(job: UUID, consume: Map<ResourceKey, Long>, produce: Map<ResourceKey, Long>): PreparedStorageTransfer {
        val storage = storage()
        val held = storage.reservations.held(job)
        // One change per key, taken from storage and from what job holds alike.
        val changes = LinkedHashMap<ResourceKey, Long>()
        var amount = 0L
        // A key in both consume and produce ends with one net change, e.g. consume 2 and produce 1
        // gives -1; amount still counts 3.
        for ((key, value) in consume) changes.addExact(key, -value).also { amount = Math.addExact(amount, value) }
        for ((key, value) in produce) changes.addExact(key, value).also { amount = Math.addExact(amount, value) }
        val result = when {
            // Only the takes are checked here, so missing input is reported before missing output
            // space.
            consume.any { (key, value) -> value > (held[key] ?: 0L) } || !storage.fits(changes.filterValues { it < 0L }) ->
                TransformResult.WAITING_RESOURCE
            !storage.fits(changes) -> TransformResult.WAITING_OUTPUT_SPACE
            else -> TransformResult.COMMITTED
        }
        // The action does not look at result; storage.commit throws when the changes no longer
        // fit.
        return PreparedStorageTransfer(amount, {
            storage.commit(changes)
            // Runs after storage.commit, so holdings stay unchanged when that commit throws;
            // delivered outputs become held by the job.
            storage.reservations.change(job, changes)
        }, result)
    }
}

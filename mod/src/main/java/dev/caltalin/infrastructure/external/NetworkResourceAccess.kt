package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.persistence.CoreRecord

/** What a network holds: its own storage and the external stores its interfaces reach, as one storage. */
class NetworkResourceAccess(internal val storage: AggregatedStorage, val external: ExternalInventorySnapshot) {
    fun available(): Map<ResourceKey, Long> = storage.available()

    fun stored(): Map<ResourceKey, Long> = storage.stored()

    /** True when every amount is free to take now. */
    fun canAcquire(amounts: Map<ResourceKey, Long>): Boolean = storage.canAcquire(amounts)
}

/** A deposit prepared for amount: commit stages it in the transfer buffer, forward moves it on into storage. */
class PreparedNetworkDeposit(val amount: Long, private val stage: () -> Unit, private val move: () -> Unit) {
    /**
     * Only stages into the buffer. Nothing reaches storage until forward runs.
     */
    fun commit() = stage()

    fun forward() = move()
}

/**
 * Deposits into a network: a deposit is first staged in the network's transfer buffer, so it is
 * kept whatever happens next, then forwarded into the network's own storage (deposits) and, for
 * what does not fit there, into the external stores. What cannot be forwarded stays buffered.
 */
class NetworkDeposit(private val resources: NetworkResourceAccess, private val deposits: AggregatedStorage, private val buffer: CoreRecord) {
    /** At most what both the network and the buffer have room for; null when nothing takes the type. */
    fun prepare(stack: ResourceStack): PreparedNetworkDeposit? {
        // The network's room bounds the amount first, then the buffer's room may shrink it. A 64
        // stack with network room for 40 and buffer room for 30 is prepared as 30.
        val room = resources.storage.prepareInsertion(stack) ?: return null
        // The buffer is wrapped as a one-record storage so it prepares insertions the same way.
        val staged = AggregatedStorage(listOf(buffer)).prepareInsertion(ResourceStack(stack.key, room.amount)) ?: return null
        return PreparedNetworkDeposit(staged.amount, staged::commit) { forward(stack.key) }
    }

    private fun forward(key: ResourceKey) {
        // Deposits are tried before the whole network storage. The loop returns once the buffer
        // holds none of the key, so a fully forwarded amount skips the second target.
        for (target in listOf(deposits, resources.storage)) buffer.moveInto(target, key, buffer.stored()[key] ?: return)
    }
}

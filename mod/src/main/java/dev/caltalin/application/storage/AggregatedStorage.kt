package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import java.util.UUID

/**
 * A network's storage over its units, in their order: what they hold together, what is free of
 * reservations, their capacity per resource type, and transfers prepared before they are made.
 * Sums use addExact, so an overflowing total throws instead of wrapping.
 */
class AggregatedStorage(
    private val units: List<StorageUnit>,
    internal val reservations: StorageReservations = StorageReservations(),
) {
    /**
     * Keys come in the order the units first hold them, and each total is summed across all units.
     */
    fun stored(): Map<ResourceKey, Long> = LinkedHashMap<ResourceKey, Long>().apply {
        for (unit in units) for ((key, amount) in unit.stored()) addExact(key, amount)
    }

    /** Stored minus what jobs hold; a key held entirely is absent. */
    fun available(): Map<ResourceKey, Long> {
        val available = LinkedHashMap(stored())
        for ((key, held) in reservations.total()) {
            // A reservation larger than what is stored leaves nothing available for that key
            // rather than a negative amount.
            val left = (available[key] ?: 0L) - held
            if (left > 0L) available[key] = left else available.remove(key)
        }
        return available
    }

    fun capacity(type: ResourceTypeId): Long = units.fold(0L) { sum, unit -> Math.addExact(sum, unit.capacity(type)) }

    /**
     * True when every amount can be taken now without touching what jobs hold, so a withdrawal or
     * a reservation checked here takes nothing another job counts on.
     */
    fun canAcquire(amounts: Map<ResourceKey, Long>): Boolean {
        val available = available()
        // A key with nothing available counts as 0, so only amounts of 0 or less pass for it.
        return amounts.all { (key, amount) -> amount <= (available[key] ?: 0L) }
    }

    /** Takes up to stack's amount of what is available; the amount may be less, down to 0. */
    fun prepareExtraction(stack: ResourceStack): PreparedStorageTransfer {
        // Checked against available, but commit distributes again over the current contents and
        // throws if they changed.
        val amount = minOf(stack.amount, available()[stack.key] ?: 0L)
        val changes = mapOf(stack.key to -amount)
        return PreparedStorageTransfer(amount, { commit(changes) })
    }

    /**
     * Stores as much of stack as its type has room for in the units; the amount may be 0 when they
     * are full. Null when no unit takes this type at all.
     */
    fun prepareInsertion(stack: ResourceStack): PreparedStorageTransfer? {
        val type = stack.key.type
        // Null means no unit takes the type at all; a result of 0 means the units take the type
        // but have no room.
        if (units.none { it.capacity(type) > 0L }) return null
        var amount = 0L
        // Each unit gives at most the part still missing, e.g. 100 over rooms of 60 and 70 gives
        // 60 + 40.
        for (unit in units) amount += minOf(stack.amount - amount, room(unit.stored(), unit, stack.key))
        val changes = mapOf(stack.key to amount)
        return PreparedStorageTransfer(amount, { commit(changes) })
    }

    /** True when changes (negative takes, positive stores) can all be made now. */
    internal fun fits(changes: Map<ResourceKey, Long>): Boolean = distribute(changes) != null

    internal fun commit(changes: Map<ResourceKey, Long>) {
        // The whole plan is computed before any unit is touched, so a change set that no longer
        // fits applies nothing.
        val plan = checkNotNull(distribute(changes)) { "Storage changed after the transfer was prepared" }
        plan.forEachIndexed { index, unitChanges -> if (unitChanges.isNotEmpty()) units[index].apply(unitChanges) }
    }

    /**
     * Splits changes over the units: takes in unit order, stores first into units that already
     * hold the key, then into the others in order, each within its room for the key. Null
     * when the units cannot hold or give that much.
     */
    private fun distribute(changes: Map<ResourceKey, Long>): List<Map<ResourceKey, Long>>? {
        // Works on copies of the contents, so a distribution that returns null changes nothing.
        val contents = units.map { it.stored().toMutableMap() }
        val plan = units.map { linkedMapOf<ResourceKey, Long>() }
        fun move(index: Int, key: ResourceKey, delta: Long) {
            contents[index].addExact(key, delta)
            plan[index].addExact(key, delta)
        }
        // Takes run before stores, so room freed by a take counts for stores in the same change
        // set.
        for ((key, delta) in changes) if (delta < 0L) {
            var remaining = -delta
            for (index in units.indices) {
                val taken = minOf(remaining, contents[index][key] ?: 0L)
                if (taken > 0L) move(index, key, -taken).also { remaining -= taken }
            }
            if (remaining > 0L) return null
        }
        for ((key, delta) in changes) if (delta > 0L) {
            var remaining = delta
            // True sorts before false, and the sort is stable, so unit order is kept within each
            // group.
            for (index in units.indices.sortedByDescending { key in contents[it] }) {
                val placed = minOf(remaining, room(contents[index], units[index], key))
                if (placed > 0L) move(index, key, placed).also { remaining -= placed }
            }
            if (remaining > 0L) return null
        }
        return plan
    }

    /**
     * Every key of the same type counts against capacity, e.g. 1000 capacity holding 300 of one
     * fluid and 200 of another leaves 500; an overfull unit has 0 room.
     */
    private fun room(contents: Map<ResourceKey, Long>, unit: StorageUnit, key: ResourceKey): Long = if (!unit.accepts(key)) 0L else
        (unit.capacity(key.type) - contents.filterKeys { it.type == key.type }.values.fold(0L, Math::addExact)).coerceAtLeast(0L)
}

/** What jobs hold in a network's storage, per job: kept out of what anyone else can take. */
class StorageReservations {
    private val jobs = LinkedHashMap<UUID, MutableMap<ResourceKey, Long>>()

    /**
     * A job holding nothing gives an empty map.
     */
    internal fun held(job: UUID): Map<ResourceKey, Long> = jobs[job].orEmpty()

    internal fun total(): Map<ResourceKey, Long> = LinkedHashMap<ResourceKey, Long>().apply {
        for (held in jobs.values) for ((key, amount) in held) addExact(key, amount)
    }

    internal fun change(job: UUID, changes: Map<ResourceKey, Long>) {
        val held = jobs.getOrPut(job, ::linkedMapOf)
        // Negative deltas lower what the job holds and positive ones add to it.
        for ((key, delta) in changes) held.addExact(key, delta)
        // A job whose holdings end empty is dropped.
        if (held.isEmpty()) jobs.remove(job)
    }

    internal fun release(job: UUID) {
        // Drops everything the job holds at once, whatever the amounts.
        jobs.remove(job)
    }
}

/*
 * Checks the terminal's listing cache. A listing is built by the supplied producer only when no
 * entry exists for the same tick and key. The cache keeps at most eight keys and evicts the least
 * recently used one.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalJobFilter
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.network.TerminalSort
import kotlin.test.Test
import kotlin.test.assertEquals

class TerminalListingCacheTest {
    /**
     * The keys differ only by query, so each query string is a separate cache entry.
     */
    private val stamp = StorageAccessStamp(StorageStatus.ONLINE, emptyList(), null)
    private fun key(query: String) = TerminalListingKey(stamp, null, 0L, TerminalMode.STORAGE, TerminalResourceFilter.ALL,
        query, TerminalSort.NAME, TerminalJobFilter.ACTIVE, emptyList())

    @Test
    fun `a listing is reused within a tick, rebuilt on the next tick, and the least recently used of nine is evicted`() {
        val cache = TerminalListingCache()
        var produced = 0
        val entry = TerminalEntry(ResourceKey(ResourceTypeId.ITEM, "minecraft:stone"), 5, false)
        // produced counts how often the producer runs, which is how often the cache missed.
        fun get(tick: Long, query: String) = cache.get(tick, key(query)) { produced++; listOf(entry) }

        assertEquals(listOf(entry), get(1, "a"))
        get(1, "a")
        assertEquals(1, produced)
        get(2, "a")
        // The same key on tick 2 runs the producer again, because entries from an earlier tick are
        // not reused.
        assertEquals(2, produced)

        (1..8).forEach { get(2, "q$it") }
        // q1 to q8 are eight new keys, which makes nine keys used during tick 2.
        assertEquals(10, produced)
        get(2, "q1")
        // q1 is still held.
        assertEquals(10, produced)
        get(2, "a")
        // a, the least recently used key, was evicted when q8 arrived, so it is produced again.
        assertEquals(11, produced)
    }
}

/*
 * Reuses listing snapshots per key within one tick and drops all of them when the tick changes. It
 * also evicts least recently used listings once eight are held or their estimated weight would
 * pass 8 MiB.
 */
package dev.caltalin.infrastructure.menu

import java.util.Collections

/**
 * Per-tick cache of Terminal listing snapshots, bounded to eight listings and
 * 8 MiB of estimated weight.
 */
internal class TerminalListingCache {
    private data class Listing(
        val entries: List<TerminalEntry>,
        val weight: Long,
    )

    private var tick = Long.MIN_VALUE
    private var bytes = 0L
    /**
     * The access-ordered map keeps the least recently used listing first, and every hit moves its
     * entry to the end.
     */
    private val listings = LinkedHashMap<TerminalListingKey, Listing>(8, 0.75f, true)

    fun get(
        currentTick: Long,
        key: TerminalListingKey,
        produce: () -> List<TerminalEntry>,
    ): List<TerminalEntry> {
        if (tick != currentTick) {
            listings.clear()
            bytes = 0L
            tick = currentTick
        }
        listings[key]?.let { return it.entries }

        val snapshot = produce().toList().let(Collections::unmodifiableList)
        val network = key.storage.network
        val knownNodes = network?.nodes?.size ?: 0
        // Example: 2 nodes, 1 core and one entry whose id, components and type lengths are 10, 0
        // and 4 gives 512 + 160 + 64 + 156 = 892.
        val weight = 512L +
            knownNodes.toLong() * 80 +
            key.storage.cores.size.toLong() * 64 +
            snapshot.sumOf { entry ->
                128L + (entry.key.id.length.toLong() + entry.key.components.length + entry.key.type.value.length) * 2L
            }
        // A snapshot heavier than the whole budget is returned without being cached.
        if (weight > MAX_BYTES) return snapshot

        // Evict least recently used listings until there is room.
        while (listings.size >= 8 || weight > MAX_BYTES - bytes) {
            val oldest = listings.entries.first()
            bytes -= oldest.value.weight
            listings.remove(oldest.key)
        }
        listings[key] = Listing(snapshot, weight)
        bytes += weight
        return snapshot
    }

    companion object {
        private const val MAX_BYTES = 8L * 1024L * 1024L
    }
}

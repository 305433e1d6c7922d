package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

/**
 * One store a network's storage is made of, such as a storage core's or a drive's ledger; the
 * infrastructure implements it over its saved records.
 */
interface StorageUnit {
    /** What the store holds now; amounts are positive. */
    fun stored(): Map<ResourceKey, Long>

    /** How much of type the store holds at most, summed over its keys of that type; 0 when it takes none. */
    fun capacity(type: ResourceTypeId): Long

    /** Whether the store takes key at all; a tank holding another resource does not. */
    fun accepts(key: ResourceKey): Boolean = true

    /** Adds each delta to the amount held under its key; only called with changes that fit. */
    fun apply(changes: Map<ResourceKey, Long>)
}

/*
 * Bundles a storage access stamp with optional storage sources and sums the capacity each resource
 * type has across them.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.external.NetworkResourceAccess

data class StorageAccess(
    val stamp: StorageAccessStamp,
    val storage: AggregatedStorage?,
    val resources: NetworkResourceAccess? = null,
    val deposits: AggregatedStorage? = storage,
    val bufferUsage: Map<ResourceTypeId, Long> = emptyMap(),
) {
    fun capacity(type: ResourceTypeId): Long {
        val external = resources?.external?.capacities?.get(type) ?: 0L
        // Each missing source counts as 0, and addExact throws ArithmeticException on Long
        // overflow instead of wrapping; for example, deposits 100, external 50 and buffer 10 give
        // 160.
        return Math.addExact(Math.addExact(deposits?.capacity(type) ?: 0L, external), bufferUsage.getOrDefault(type, 0L))
    }
}

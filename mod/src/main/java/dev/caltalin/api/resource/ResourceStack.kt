package dev.caltalin.api.resource

/** An amount of one resource. */
data class ResourceStack(val key: ResourceKey, val amount: Long)

/** Adds delta to the amount under key, throwing ArithmeticException instead of wrapping. */
fun <K> MutableMap<K, Long>.addExact(key: K, delta: Long) {
    val total = Math.addExact(getOrDefault(key, 0L), delta)
    /**
     * A total of zero removes the entry, so the map never holds zeros and a missing key reads as
     * 0.
     */
    if (total == 0L) remove(key) else put(key, total)
}

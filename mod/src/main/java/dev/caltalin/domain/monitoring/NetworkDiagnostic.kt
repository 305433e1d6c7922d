package dev.caltalin.domain.monitoring

/** One reading of a network: how much of a kind is in use out of its capacity, and how much work waits for it. */
data class NetworkDiagnostic(val kind: Kind, val used: Long, val capacity: Long, val waiting: Long = 0L) {
    /** Sent by ordinal, so new kinds go at the end. */
    enum class Kind { STORAGE, FLUIDS, ENERGY, MACHINES }
}

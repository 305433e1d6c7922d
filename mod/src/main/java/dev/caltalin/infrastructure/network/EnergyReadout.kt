package dev.caltalin.infrastructure.network

/**
 * A network's energy as the terminal shows it: what its records hold and can hold, and what came
 * in and was drawn during the last finished tick.
 */
data class EnergyReadout(val stored: Long = 0, val capacity: Long = 0, val incoming: Long = 0, val consumed: Long = 0) {
    /** What the stored energy gains (or, below zero, loses) each tick. */
    val balance: Long get() = incoming - consumed

    /** Ticks until the stored energy runs out at this balance; null while it does not fall. */
    val autonomyTicks: Long? get() = if (balance >= 0) null else stored / -balance
}

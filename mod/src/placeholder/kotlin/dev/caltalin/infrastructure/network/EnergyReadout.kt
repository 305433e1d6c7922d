package dev.caltalin.infrastructure.network

/** Placeholder so the terminal compiles; issue 7 writes the network's energy readout. */
data class EnergyReadout(val stored: Long = 0, val capacity: Long = 0, val incoming: Long = 0, val consumed: Long = 0)

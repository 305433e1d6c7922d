package dev.caltalin.infrastructure.network

/** Placeholder so EnergyInletBlockEntity compiles; issue 7 writes the readout with its codec. */
data class EnergyInputReadout(val a: Long, val b: Long, val c: Long, val d: Long, val e: Long)

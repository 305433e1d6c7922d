package dev.caltalin.infrastructure.network

import net.minecraft.network.FriendlyByteBuf

/** Placeholder so EnergyInletBlockEntity and the terminal's device readout compile; issue 7 writes the readout with its codec. */
data class EnergyInputReadout(val a: Long, val b: Long, val c: Long, val d: Long, val e: Long) {
    fun write(buffer: FriendlyByteBuf) {
        listOf(a, b, c, d, e).forEach(buffer::writeLong)
    }

    companion object {
        fun read(buffer: FriendlyByteBuf) = EnergyInputReadout(buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong())
    }
}

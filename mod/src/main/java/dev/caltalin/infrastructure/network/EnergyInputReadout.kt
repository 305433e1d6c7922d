package dev.caltalin.infrastructure.network

import net.minecraft.network.FriendlyByteBuf

/**
 * An energy inlet as the terminal shows it: the live flow through it (in and out during the last
 * tick), the energy behind it and its capacity, and how many sources it is anchored to.
 */
data class EnergyInputReadout(val incoming: Long, val outgoing: Long, val stored: Long, val capacity: Long, val sources: Int) {
    /**
     * Field order must match read: four longs in constructor order, then the source count as a
     * varint.
     */
    fun write(buffer: FriendlyByteBuf) {
        buffer.writeLong(incoming)
        buffer.writeLong(outgoing)
        buffer.writeLong(stored)
        buffer.writeLong(capacity)
        buffer.writeVarInt(sources)
    }

    companion object {
        fun read(buffer: FriendlyByteBuf): EnergyInputReadout =
            EnergyInputReadout(buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readVarInt())
    }
}

package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.WirelessRange
import java.util.UUID
import net.minecraft.network.FriendlyByteBuf

/**
 * A wireless link as the terminal shows it: its card's range, the network anchor and dimension it
 * is paired to, and whether that network is reached.
 */
data class WirelessReadout(val range: WirelessRange, val anchor: UUID, val dimension: String, val connected: Boolean) {
    /**
     * read takes these fields back in this exact order. The range travels as its ordinal.
     */
    fun write(buffer: FriendlyByteBuf) {
        buffer.writeEnum(range)
        buffer.writeUUID(anchor)
        buffer.writeUtf(dimension)
        buffer.writeBoolean(connected)
    }

    companion object {
        fun read(buffer: FriendlyByteBuf): WirelessReadout =
            WirelessReadout(buffer.readEnum(WirelessRange::class.java), buffer.readUUID(), buffer.readUtf(), buffer.readBoolean())
    }
}

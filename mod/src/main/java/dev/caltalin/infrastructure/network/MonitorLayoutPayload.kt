/*
 * Puts a layout saved from the monitor editor on the wire as a custom payload, with the menu id,
 * session and revision written first as a var-int, a UUID and a long. MonitorLayoutCodec then
 * writes the layout after them. The decoder reads the same fields in the same order, so both
 * lambdas must change together.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** A layout saved from the monitor editor: the menu and session it belongs to, the revision it was edited from, and the layout. */
data class MonitorLayoutPayload(val menu: Int, val session: UUID, val revision: Long, val layout: MonitorLayout) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<MonitorLayoutPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<MonitorLayoutPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "monitor_layout"))

        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, MonitorLayoutPayload>({ buffer, value ->
            buffer.writeVarInt(value.menu); buffer.writeUUID(value.session); buffer.writeLong(value.revision)
            // The layout comes last, after the fixed header, and the reader hands the buffer to
            // MonitorLayoutCodec.read at that same point.
            MonitorLayoutCodec.write(buffer, value.layout)
        }, { buffer ->
            MonitorLayoutPayload(buffer.readVarInt(), buffer.readUUID(), buffer.readLong(), MonitorLayoutCodec.read(buffer))
        })
    }
}

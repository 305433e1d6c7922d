/*
 * Sends a terminal menu's energy readings and diagnostics over the network as a custom payload.
 * The codec writes the menu id as a varint, then the session UUID, four energy longs and the
 * diagnostic list, and reads them back in that same order, so the two lambdas must always be
 * changed together.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class TerminalTelemetryPayload(
    val menuId: Int,
    val session: UUID,
    val energy: EnergyReadout,
    val diagnostics: List<NetworkDiagnostic> = emptyList(),
) : CustomPacketPayload {
    override fun type() = TYPE

    companion object {
        /**
         * This type id, nexus_storage:terminal_telemetry, identifies the payload on the wire.
         */
        val TYPE: CustomPacketPayload.Type<TerminalTelemetryPayload> =
            CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_telemetry"))

        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalTelemetryPayload> =
            StreamCodec.of(
                { buffer, value ->
                    buffer.writeVarInt(value.menuId)
                    buffer.writeUUID(value.session)
                    // Each energy field is a fixed 8-byte long, so these four always take 32 bytes
                    // whatever their values.
                    buffer.writeLong(value.energy.stored)
                    buffer.writeLong(value.energy.capacity)
                    buffer.writeLong(value.energy.incoming)
                    buffer.writeLong(value.energy.consumed)
                    DiagnosticCodec.write(buffer, value.diagnostics)
                },
                {
                    // Kotlin evaluates named arguments in the order they are written, which keeps
                    // each read aligned with the write order above.
                    TerminalTelemetryPayload(
                        menuId = it.readVarInt(),
                        session = it.readUUID(),
                        energy = EnergyReadout(
                            stored = it.readLong(),
                            capacity = it.readLong(),
                            incoming = it.readLong(),
                            consumed = it.readLong(),
                        ),
                        diagnostics = DiagnosticCodec.read(it),
                    )
                },
            )
    }
}

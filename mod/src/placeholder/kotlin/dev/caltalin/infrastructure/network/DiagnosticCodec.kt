package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import net.minecraft.network.FriendlyByteBuf

/** Placeholder until issue 9: diagnostics by key. */
object DiagnosticCodec {
    fun write(buffer: FriendlyByteBuf, diagnostics: List<NetworkDiagnostic>) {
        buffer.writeVarInt(diagnostics.size)
        diagnostics.forEach { buffer.writeUtf(it.key) }
    }

    fun read(buffer: FriendlyByteBuf): List<NetworkDiagnostic> = List(buffer.readVarInt()) { NetworkDiagnostic(buffer.readUtf()) }
}

package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import net.minecraft.network.FriendlyByteBuf

/** A network's diagnostics on the wire: their count, then each kind's ordinal, used, capacity and waiting. */
object DiagnosticCodec {
    /**
     * The count goes first so the reader knows how many readings follow, each written in the order
     * read takes them back.
     */
    fun write(buffer: FriendlyByteBuf, diagnostics: List<NetworkDiagnostic>) {
        buffer.writeVarInt(diagnostics.size)
        diagnostics.forEach {
            buffer.writeVarInt(it.kind.ordinal); buffer.writeLong(it.used); buffer.writeLong(it.capacity); buffer.writeLong(it.waiting)
        }
    }

    /** At most one reading per kind is accepted, so a count beyond that is refused. */
    fun read(buffer: FriendlyByteBuf): List<NetworkDiagnostic> {
        val count = buffer.readVarInt()
        // A count from zero up to the number of kinds passes; any other throws before a single
        // reading is built.
        require(count in 0..NetworkDiagnostic.Kind.entries.size) { "Invalid diagnostic count: $count" }
        return List(count) {
            NetworkDiagnostic(NetworkDiagnostic.Kind.entries[buffer.readVarInt()], buffer.readLong(), buffer.readLong(), buffer.readLong())
        }
    }
}

/*
 * Holds one terminal action as a custom packet payload and defines a stream codec that turns it
 * into bytes and back, rebuilding the payload from fields read in the same order the encoder
 * writes them.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.menu.TerminalLayout
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class TerminalActionPayload(val menuId: Int, val session: UUID, val revision: Long, val action: TerminalAction,
    val row: Int = 0, val query: String = "", val quantity: Int = 1, val token: UUID? = null,
    val strategy: ProductionStrategy = ProductionStrategy.BALANCED
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TerminalActionPayload> = TYPE
    companion object {
        val TYPE = CustomPacketPayload.Type<TerminalActionPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_action"))
        /**
         * A field added or moved in the writer must be mirrored at the same position in the reader
         * below, because nothing in the byte stream marks where a field starts.
         */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, TerminalActionPayload>({ buffer, value ->
            buffer.writeVarInt(value.menuId); buffer.writeUUID(value.session); buffer.writeLong(value.revision)
            buffer.writeEnum(value.action); buffer.writeVarInt(value.row)
            // The query is capped at TerminalLayout.maxQueryLength on both sides, and a longer
            // string makes the write or read throw.
            buffer.writeUtf(value.query, TerminalLayout.maxQueryLength); buffer.writeVarInt(value.quantity)
            // A boolean flag comes before the optional token, so a null token costs one byte
            // instead of a full UUID.
            buffer.writeBoolean(value.token != null); value.token?.let(buffer::writeUUID)
            buffer.writeEnum(value.strategy)
        }, { buffer ->
            val menu = buffer.readVarInt(); val session = buffer.readUUID(); val revision = buffer.readLong()
            val action = buffer.readEnum(TerminalAction::class.java); val row = buffer.readVarInt()
            val query = buffer.readUtf(TerminalLayout.maxQueryLength); val quantity = buffer.readVarInt()
            val token = if (buffer.readBoolean()) buffer.readUUID() else null
            val strategy = buffer.readEnum(ProductionStrategy::class.java)
            TerminalActionPayload(menu, session, revision, action, row, query, quantity, token, strategy)
        })
    }
}

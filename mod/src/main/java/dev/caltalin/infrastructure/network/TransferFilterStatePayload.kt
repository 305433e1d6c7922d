/*
 * Encodes a transfer port's filter keys together with the menu, session and revision they belong
 * to. Each key goes through TransferFilterPayload's key layout, so a cleared slot travels as a
 * null entry. The list is written as its size followed by the keys, and the reader builds a list
 * of exactly that size.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** A transfer port's nine filter keys at a revision, sent to the player whose menu shows them. */
data class TransferFilterStatePayload(val menu: Int, val session: UUID, val revision: Long, val keys: List<ResourceKey?>) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TransferFilterStatePayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TransferFilterStatePayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "transfer_filter_state"))

        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, TransferFilterStatePayload>({ buffer, value ->
            buffer.writeVarInt(value.menu); buffer.writeUUID(value.session); buffer.writeLong(value.revision)
            // Null keys keep their place, so each key stays at its slot's index in the list.
            buffer.writeVarInt(value.keys.size); value.keys.forEach { TransferFilterPayload.writeKey(buffer, it) }
        }, { buffer ->
            TransferFilterStatePayload(buffer.readVarInt(), buffer.readUUID(), buffer.readLong(), List(buffer.readVarInt()) { TransferFilterPayload.readKey(buffer) })
        })
    }
}

/*
 * Encodes one filter slot change as a custom payload: the menu, session, revision and slot, then
 * the optional key. writeKey and readKey hold the key's wire layout, and TerminalUpdatePayload and
 * TransferFilterStatePayload also call them, so changing them changes all three payloads.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** A filter slot set (or cleared, with a null key) from a transfer port's screen, on the revision the screen last saw. */
data class TransferFilterPayload(val menu: Int, val session: UUID, val revision: Long, val slot: Int, val key: ResourceKey?) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TransferFilterPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TransferFilterPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "transfer_filter"))

        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, TransferFilterPayload>({ buffer, value ->
            buffer.writeVarInt(value.menu); buffer.writeUUID(value.session); buffer.writeLong(value.revision); buffer.writeVarInt(value.slot)
            writeKey(buffer, value.key)
        }, { buffer ->
            TransferFilterPayload(buffer.readVarInt(), buffer.readUUID(), buffer.readLong(), buffer.readVarInt(), readKey(buffer))
        })

        /** A presence flag, then the key's type, id and components. */
        internal fun writeKey(buffer: RegistryFriendlyByteBuf, key: ResourceKey?) =
            buffer.putNullable(key) { writeUtf(it.type.value); writeUtf(it.id); writeUtf(it.components) }

        /**
         * Reads the presence flag, then the type, id and components strings in writeKey's order. A
         * missing key comes back as null.
         */
        internal fun readKey(buffer: RegistryFriendlyByteBuf): ResourceKey? = buffer.takeNullable { ResourceKey(ResourceTypeId(readUtf()), readUtf(), readUtf()) }
    }
}

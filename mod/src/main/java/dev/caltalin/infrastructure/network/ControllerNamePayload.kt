package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkIdentityBook
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** A rename asked from a controller's menu: the menu and session it belongs to, and the new name. */
data class ControllerNamePayload(val menu: Int, val session: UUID, val name: String) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<ControllerNamePayload> = TYPE

    /**
     * writeUtf throws when the name is longer than MAX_NAME, and readUtf rejects a longer one, so
     * no oversized name crosses the wire.
     */
    companion object {
        /**
         * The namespace equals CaltaLinMod.ID, written as a literal.
         */
        val TYPE = CustomPacketPayload.Type<ControllerNamePayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "controller_name"))

        /** The name is capped at the longest name a network may take. */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, ControllerNamePayload>({ buffer, value ->
            buffer.writeVarInt(value.menu); buffer.writeUUID(value.session); buffer.writeUtf(value.name, NetworkIdentityBook.MAX_NAME)
        }, { buffer ->
            ControllerNamePayload(buffer.readVarInt(), buffer.readUUID(), buffer.readUtf(NetworkIdentityBook.MAX_NAME))
        })
    }
}

package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor

/** A notice for the player about their network, shown whatever screen is open: the translation key of its text. */
data class NetworkNoticePayload(val key: String) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<NetworkNoticePayload> = TYPE

    companion object {
        /**
         * The payload id registered in NexusPayloadHandlers.
         */
        val TYPE = CustomPacketPayload.Type<NetworkNoticePayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "network_notice"))

        /**
         * The key is capped at 128 characters on both write and read; a longer key fails to
         * encode.
         */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, NetworkNoticePayload>({ buffer, value -> buffer.writeUtf(value.key, 128) }, { buffer ->
            NetworkNoticePayload(buffer.readUtf(128))
        })

        /** Tells the player that a placement was refused because it would join two networks. */
        fun mergeRefused(player: ServerPlayer) {
            // Sent to this one player only, with the key of the refusal text.
            PacketDistributor.sendToPlayer(player, NetworkNoticePayload("gui.nexus_storage.notice.merge_refused"))
        }
    }
}

package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.signage.PanelDocument
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** An edit saved from a panel's editor: the menu and session it belongs to, the revision it was made on, and the new document. */
data class PanelEditPayload(val menu: Int, val session: UUID, val revision: Long, val document: PanelDocument) : CustomPacketPayload {
    /**
     * Returns the shared TYPE, the one the payload is registered under.
     */
    override fun type(): CustomPacketPayload.Type<PanelEditPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<PanelEditPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "panel_edit"))

        /**
         * Wire order is: varint menu, UUID session, long revision, then the document. The document
         * goes last because its reader takes a fixed number of lines, then the color. Writer and
         * reader must change together.
         */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, PanelEditPayload>({ buffer, value ->
            buffer.writeVarInt(value.menu); buffer.writeUUID(value.session); buffer.writeLong(value.revision); PanelDocumentCodec.write(buffer, value.document)
        }, { buffer ->
            PanelEditPayload(buffer.readVarInt(), buffer.readUUID(), buffer.readLong(), PanelDocumentCodec.read(buffer))
        })
    }
}

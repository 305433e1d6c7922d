package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.signage.PanelDocument
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.network.RegistryFriendlyByteBuf

object PanelDocumentCodec {
    fun write(buffer: RegistryFriendlyByteBuf, value: PanelDocument) {
        value.lines.forEach { buffer.writeUtf(it, PanelDocument.MAX_LINE_LENGTH) }
        buffer.writeInt(value.color)
    }

    fun read(buffer: RegistryFriendlyByteBuf): PanelDocument {
        // A document always holds PanelDocument.LINES lines, so this reads back what write emitted.
        val lines = List(PanelDocument.LINES) { buffer.readUtf(PanelDocument.MAX_LINE_LENGTH) }
        val color = buffer.readInt()
        return PanelDocument(lines, color)
    }

    fun save(value: PanelDocument): CompoundTag = CompoundTag().apply {
        putInt("version", 1)
        putInt("color", value.color)
        put("lines", ListTag().apply {
            value.lines.forEach { add(StringTag.valueOf(it)) }
        })
    }

    fun load(tag: CompoundTag): PanelDocument {
        // Rejects any tag whose version is not 1, including a missing version, which reads as 0.
        require(tag.getInt("version") == 1)
        val list = tag.getList("lines", Tag.TAG_STRING.toInt())
        // A missing or wrongly typed "lines" entry yields an empty list, which the document's line
        // count then refuses.
        val lines = list.indices.map(list::getString)
        return PanelDocument(lines, tag.getInt("color"))
    }
}

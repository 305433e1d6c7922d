package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Base64
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtIo
import net.minecraft.world.item.ItemStack

/**
 * Items as resources: the key is the item's id and its saved components, so two stacks are the
 * same resource exactly when they stack together; the count is not part of it.
 */
class ItemResourceCodec(private val registries: HolderLookup.Provider) {
    fun key(stack: ItemStack): ResourceKey {
        // The count is forced to 1 before saving, so stacks of any size give the same key.
        val saved = stack.copyWithCount(1).save(registries) as CompoundTag
        return ResourceKey(ResourceTypeId.ITEM, saved.getString("id"), encode(saved.getCompound("components")))
    }

    /** Keys whose components are too large to keep in storage records are refused. */
    fun transferable(key: ResourceKey): Boolean = key.components.length <= MAX_COMPONENTS

    /** A stack of the resource; empty when its item is no longer registered. */
    fun stack(key: ResourceKey, count: Int = 1): ItemStack = ItemStack.parseOptional(registries, CompoundTag().apply {
        putString("id", key.id)
        putInt("count", count)
        // Components are written only when present, which mirrors encode returning "" for none.
        if (key.components.isNotEmpty()) put("components", decode(key.components))
    })

    companion object {
        // This limits the encoded string in characters. Base64 gives 4 characters per 3 bytes, so
        // it allows about 12,288 bytes of NBT.
        internal const val MAX_COMPONENTS = 16_384

        /** Saved components as one string (base64 of their binary NBT); none gives "". */
        internal fun encode(components: CompoundTag): String = if (components.isEmpty) "" else
            Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { NbtIo.write(components, DataOutputStream(it)) }.toByteArray())

        // Malformed base64 makes Base64.getDecoder() throw IllegalArgumentException.
        internal fun decode(components: String): CompoundTag = NbtIo.read(DataInputStream(ByteArrayInputStream(Base64.getDecoder().decode(components))))
    }
}

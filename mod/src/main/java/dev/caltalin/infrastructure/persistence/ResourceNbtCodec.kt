package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.nbt.CompoundTag

/** Resource keys as NBT: type, id and components; an item key too large to keep is refused on reading. */
class ResourceNbtCodec(private val items: ItemResourceCodec) {
    fun writeKey(key: ResourceKey): CompoundTag = CompoundTag().apply {
        putString("type", key.type.value); putString("id", key.id); putString("components", key.components)
    }

    fun readKey(tag: CompoundTag): ResourceKey =
        ResourceKey(ResourceTypeId(tag.getString("type")), tag.getString("id"), tag.getString("components")).also {
            // Only item keys are checked. A key that fails the check throws
            // IllegalArgumentException, so the whole read fails.
            require(it.type != ResourceTypeId.ITEM || items.transferable(it)) { "Oversized item key" }
        }
}

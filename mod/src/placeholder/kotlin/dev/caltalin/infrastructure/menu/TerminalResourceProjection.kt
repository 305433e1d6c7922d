package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.network.chat.Component

/** Placeholder with only the names the transfer port screen shows; issue 5 brings in the first-commit projection. */
internal class TerminalResourceProjection(registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)

    fun name(key: ResourceKey): Component = when (key.type) {
        ResourceTypeId.ITEM -> items.stack(key).hoverName
        ResourceTypeId.FLUID -> fluids.stack(key).hoverName
        else -> Component.literal(key.id)
    }
}

package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/**
 * How a resource that is neither an item nor a fluid is shown: its name, its unit, and its icon as
 * a block-atlas sprite tinted with an ARGB colour.
 */
class ResourceVisualReadout(val key: ResourceKey, val name: Component, val unit: String, val sprite: ResourceLocation, val color: Int) {
    companion object {
        /**
         * Items and fluids are shown from their own stacks. No other resource type has a visual
         * readout yet, so none is supported.
         */
        fun supported(key: ResourceKey): Boolean = key.type == ResourceTypeId.ITEM || key.type == ResourceTypeId.FLUID

        /** The readout of a resource that is neither an item nor a fluid; none exists yet. */
        fun project(key: ResourceKey): ResourceVisualReadout? = null
    }
}

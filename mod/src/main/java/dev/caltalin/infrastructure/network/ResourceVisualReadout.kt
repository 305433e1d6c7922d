package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/**
 * How a resource that is neither an item nor a fluid is shown: its name, its unit, and its icon as
 * a block-atlas sprite tinted with an ARGB colour.
 */
class ResourceVisualReadout(val key: ResourceKey, val name: Component, val unit: String, val sprite: ResourceLocation, val color: Int) {
    /**
     * supported is true for items and fluids even when project returns null for them, because
     * those are drawn from their own stacks instead.
     */
    companion object {
        /**
         * Items and fluids are shown from their own stacks; another type is supported when an
         * extension registered it.
         */
        fun supported(key: ResourceKey): Boolean =
            key.type == ResourceTypeId.ITEM || key.type == ResourceTypeId.FLUID || NexusExtensions.registry.resourceType(key.type) != null

        /** The readout of a resource of a type an extension registered, as that type shows it; null for any other. */
        fun project(key: ResourceKey): ResourceVisualReadout? =
            NexusExtensions.registry.resourceType(key.type)?.let { ResourceVisualReadout(key, it.name(key), it.unit, it.sprite(key), it.color(key)) }
    }
}

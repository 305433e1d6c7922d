/*
 * Defines the terminal's resource filter tabs, each pairing an optional resource type with a
 * largest craft amount, and decides which resource keys each tab shows.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

public enum class TerminalResourceFilter(
    public val resourceType: ResourceTypeId?,
    public val maxCraftAmount: Int,
) {
    ITEMS(ResourceTypeId.ITEM, 4096),
    FLUIDS(ResourceTypeId.FLUID, 64_000),
    OTHER(null, 64_000),
    ALL(null, 64_000),
    ;

    /**
     * A key must first pass ResourceVisualReadout.supported. After that, OTHER takes any type that
     * is neither item nor fluid, and ALL takes every supported key.
     */
    public fun accepts(key: ResourceKey): Boolean = ResourceVisualReadout.supported(key) && when (this) {
        ITEMS -> key.type == ResourceTypeId.ITEM
        FLUIDS -> key.type == ResourceTypeId.FLUID
        OTHER -> key.type != ResourceTypeId.ITEM && key.type != ResourceTypeId.FLUID
        ALL -> true
    }

    public companion object {
        /**
         * Any non-item type gets the FLUIDS limit, so ITEM yields 4096 while FLUID or any other
         * type yields 64000.
         */
        public fun maximum(type: ResourceTypeId): Int =
            if (type == ResourceTypeId.ITEM) ITEMS.maxCraftAmount else FLUIDS.maxCraftAmount
    }
}

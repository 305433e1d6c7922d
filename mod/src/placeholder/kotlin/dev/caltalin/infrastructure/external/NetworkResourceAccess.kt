package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceTypeId

/** Placeholder so StorageAccess compiles, with no external inventories; issue 5 writes the network's resource access. */
class NetworkResourceAccess {
    val external: External? = null

    class External(val capacities: Map<ResourceTypeId, Long>)
}

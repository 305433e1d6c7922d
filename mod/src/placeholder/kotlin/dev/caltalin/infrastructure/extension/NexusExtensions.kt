package dev.caltalin.infrastructure.extension

import dev.caltalin.api.resource.ResourceTypeId

/** Placeholder with no extensions, so the storage core compiles; issue 12 writes the extension registry. */
object NexusExtensions {
    val registry = Registry()

    class Registry {
        fun storageCapacities(): Map<ResourceTypeId, Long> = emptyMap()
    }
}

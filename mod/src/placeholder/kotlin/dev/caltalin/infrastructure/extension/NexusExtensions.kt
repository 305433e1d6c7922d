package dev.caltalin.infrastructure.extension

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID

/** Placeholder with no extensions, so the storage core and machine installation compile; issue 12 writes the extension registry. */
object NexusExtensions {
    val registry = Registry()

    class Registry {
        fun storageCapacities(): Map<ResourceTypeId, Long> = emptyMap()

        fun machine(instance: UUID, key: ResourceKey): ProductionMachine? = null
    }
}

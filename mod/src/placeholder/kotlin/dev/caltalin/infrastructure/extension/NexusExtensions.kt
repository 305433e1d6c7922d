package dev.caltalin.infrastructure.extension

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.integration.vanilla.VanillaMachines
import java.util.UUID

/**
 * Placeholder with no extensions, so the storage core and machine installation compile; issue 12
 * writes the extension registry. Machines come from the built-in vanilla adapter alone.
 */
object NexusExtensions {
    val registry = Registry()

    class Registry {
        var recipes = 0L
            private set

        fun storageCapacities(): Map<ResourceTypeId, Long> = emptyMap()

        fun machine(instance: UUID, key: ResourceKey): ProductionMachine? = VanillaMachines.adapt(instance, key)

        fun recipeRevision() {
            recipes++
        }
    }
}

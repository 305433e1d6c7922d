package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel

/**
 * Placeholder for resource storages of other types reached through platform adapters: read through the
 * adapter's storage; nothing discovers them yet and moving resources through them is not written.
 */
class ExternalCapabilityStorage(level: ServerLevel, side: Direction, val adapter: NexusResourceStorageAdapter, val storage: NexusResourceStorage) :
    ExternalResourceStorage(level, storage.entity, side) {
    override val resourceType = storage.resourceType

    override fun contents(): Map<ResourceKey, Long> = storage.contents()

    override fun capacity(): Long = storage.capacity()

    override fun apply(changes: Map<ResourceKey, Long>) = throw NotImplementedError("moving resources through a platform adapter's storage")
}

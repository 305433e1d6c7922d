/*
 * Gathers fluid, resource, container and physical machine adapters from the platform extensions
 * once, on first use, and answers lookups by asking each adapter whether it claims a block
 * position and side or an item stack. Registration goes through a registrar that rejects duplicate
 * ids and refuses calls once the extension loop ends. Fluid, container and physical lookups accept
 * at most one claimant and throw if several answer. Resource lookups accept several claimants as
 * long as each reports a different resource type.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

internal object PlatformStorageAdapters {
    /**
     * Frozen result of registration; each list is in ascending id order because it is copied from
     * a sorted map.
     */
    private data class Registered(
        val fluid: List<NexusFluidStorageAdapter>,
        val physical: List<NexusPhysicalItemMachineAdapter>,
        val resources: List<NexusResourceStorageAdapter>,
        val containers: List<NexusResourceContainerAdapter>,
    )

    /**
     * Runs on the first lookup, so only the extensions present in NexusExtensions.extensions at
     * that moment are ever registered.
     */
    private val adapters by lazy {
        val fluid = sortedMapOf<String, NexusFluidStorageAdapter>()
        val physical = sortedMapOf<String, NexusPhysicalItemMachineAdapter>()
        val resources = sortedMapOf<String, NexusResourceStorageAdapter>()
        val containers = sortedMapOf<String, NexusResourceContainerAdapter>()
        /**
         * Captured by the registrar; after it turns false, a registrar an extension kept and calls
         * later fails its check with IllegalStateException.
         */
        var registering = true
        // The id wrappers are constructed only to validate the id format.
        val registrar = object : NexusPlatformRegistrar {
            override fun resourceContainerAdapter(id: String, adapter: NexusResourceContainerAdapter) {
                check(registering)
                ProductionCapabilityId(id)
                // putIfAbsent returns null only for a new id, so a second adapter under the same
                // id throws and the first one stays registered.
                require(containers.putIfAbsent(id, adapter) == null) { "Duplicate resource container adapter: $id" }
            }
            override fun resourceStorageAdapter(id: String, adapter: NexusResourceStorageAdapter) {
                check(registering)
                ProductionCapabilityId(id)
                require(resources.putIfAbsent(id, adapter) == null) { "Duplicate resource storage adapter: $id" }
            }
            override fun fluidStorageAdapter(id: String, adapter: NexusFluidStorageAdapter) {
                check(registering) { "Platform registration is closed" }
                // Fluid and item ids are validated as resource keys, while container and storage
                // ids are validated as capability ids.
                ResourceKey(ResourceTypeId.FLUID, id)
                require(fluid.putIfAbsent(id, adapter) == null) { "Duplicate fluid storage adapter: $id" }
            }
            override fun physicalItemMachineAdapter(id: String, adapter: NexusPhysicalItemMachineAdapter) {
                check(registering) { "Platform registration is closed" }
                ResourceKey(ResourceTypeId.ITEM, id)
                require(physical.putIfAbsent(id, adapter) == null) { "Duplicate physical machine adapter: $id" }
            }
        }
        NexusExtensions.extensions
            .filterIsInstance<NexusPlatformExtension>()
            .forEach { it.registerPlatform(registrar) }
        registering = false
        Registered(
            fluid.values.toList(),
            physical.values.toList(),
            resources.values.toList(),
            containers.values.toList(),
        )
    }

    /**
     * Every adapter is asked. No claimant gives null, and two or more throw rather than one being
     * picked.
     */
    fun physical(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? =
        adapters.physical.mapNotNull { it.resolve(level, position) }
            .also { require(it.size <= 1) { "Multiple adapters claim the same physical machine owner" } }
            .singleOrNull()

    fun container(stack: ItemStack): NexusResourceContainer? =
        adapters.containers.mapNotNull { it.resolve(stack) }
            .also { require(it.size <= 1) { "Several adapters claim the same resource container" } }
            .singleOrNull()

    fun discover(level: ServerLevel, position: BlockPos, side: Direction): ExternalFluidStorage? {
        // Without a loaded block entity at the position, no adapter is consulted.
        val entity = LoadedBlockAccess.entity(level, position) ?: return null
        return adapters.fluid.mapNotNull { adapter -> adapter.resolve(level, position, side)?.let { adapter to it } }
            .also { require(it.size <= 1) { "Multiple adapters claim the same fluid storage owner" } }
            .singleOrNull()?.let { (_, handler) ->
                ExternalFluidStorage(level, entity, side, handler)
            }
    }

    fun resources(level: ServerLevel, position: BlockPos, side: Direction): List<ExternalCapabilityStorage> {
        val entity = LoadedBlockAccess.entity(level, position) ?: return emptyList()
        // Each claimed storage must report the very entity instance found here (identity, not
        // equality), otherwise the require inside the map throws.
        return adapters.resources.mapNotNull { adapter -> adapter.resolve(level, position, side)?.let { adapter to it } }
            .also { require(it.map { (_, storage) -> storage.resourceType }.distinct().size == it.size) { "Several adapters claim the same resource owner" } }
            .map { (adapter, storage) ->
                require(storage.entity === entity)
                ExternalCapabilityStorage(level, side, adapter, storage)
            }
    }
}

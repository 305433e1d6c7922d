/*
 * Builds and caches, per network id, a snapshot of the external storages, tanks, capability
 * resources and machines reachable through the network's external interface block entities. A call
 * to view reuses the cached snapshot unless it is forced, the network object or any interface's
 * configuration revision has changed, the entry was invalidated, or ten game ticks have passed. On
 * a rebuild it sums contents and capacities and records unreadable storages as issues. The
 * revision rises only when the totals, storage set, machines or issues differ. A call to
 * invalidate marks entries stale, and the next view then rebuilds them.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.server.level.ServerLevel
import org.slf4j.LoggerFactory

class WorldExternalNetworks {
    private val entries = mutableMapOf<UUID, Entry>()
    private val logger = LoggerFactory.getLogger(WorldExternalNetworks::class.java)

    /**
     * An address matches a storage address or a machine key built as dimension id, a pipe, then
     * the packed block position. Matching entries get the stale sentinel tick, so even an unforced
     * view rebuilds them.
     */
    fun invalidate(address: String) {
        entries.values.filter {
            (it.snapshot.storages + it.snapshot.fluids + it.snapshot.capabilities).any { storage -> storage.address == address } ||
                it.snapshot.machines.any { machine -> "${machine.level.dimension().location()}|${machine.entity.blockPos.asLong()}" == address }
        }.forEach { it.tick = Long.MIN_VALUE }
    }

    fun view(level: ServerLevel, network: NexusNetwork, force: Boolean = false): ExternalInventorySnapshot {
        // A network without an id gets a fresh empty snapshot and no cache entry.
        val id = network.id ?: return ExternalInventorySnapshot()
        val entry = entries.getOrPut(id) { Entry() }
        // When the network object is not equal to the cached one, the interface list is resolved
        // again from the level topology. Nodes whose entity is not an external interface are
        // dropped.
        if (entry.component != network) {
            val topology = level.getData(NexusAttachments.topology)
            entry.component = network
            entry.interfaces = network.nodes.mapNotNull { node -> topology.entity(node) as? ExternalInterfaceBlockEntity }
            entry.tick = Long.MIN_VALUE
        }
        val configuration = entry.interfaces.map { it to it.configurationRevision }
        // Reuse the cached snapshot for up to 10 ticks while the interface configuration is unchanged.
        if (!force && configuration == entry.configuration && entry.tick != Long.MIN_VALUE && level.gameTime - entry.tick < 10) return entry.snapshot
        val discovered = entry.interfaces.map(ExternalDiscovery::inspect)
        // Duplicates by address and resource type keep their first occurrence, and the sort makes
        // summation and comparison order deterministic.
        val candidates = (discovered.flatMap { it.inventories } + discovered.flatMap { it.tanks } + discovered.flatMap { it.resources }).distinctBy { it.address to it.resourceType }.sortedWith(compareBy({ it.address }, { it.resourceType.value }))
        val machines = discovered.flatMap { it.machines }.distinctBy { it.id }.sortedBy { it.id }
        val storages = mutableListOf<ExternalResourceStorage>()
        val issues = discovered.flatMap { it.issues }.toMutableList()
        val resources = mutableMapOf<ResourceKey, Long>()
        val capacities = mutableMapOf<ResourceTypeId, Long>()
        for (inventory in candidates) try {
            val contents = inventory.contents()
            // addExact throws ArithmeticException on overflow, which the catch below reports as an
            // unreadable storage.
            val capacity = Math.addExact(capacities.getOrDefault(inventory.resourceType, 0L), inventory.capacity())
            // Totals are merged only once every addition succeeded, so an unreadable storage leaves them untouched.
            val merged = contents.mapValues { (resource, amount) -> Math.addExact(resources.getOrDefault(resource, 0L), amount) }
            resources.putAll(merged)
            capacities[inventory.resourceType] = capacity
            storages += inventory
        } catch (exception: Exception) {
            issues += ExternalIssue(inventory.address, "inventory_unreadable", ExternalDiscovery.describe(exception))
        }
        val allIssues = issues.distinct().sortedWith(compareBy({ it.address }, { it.reason }, { it.detail }))
        // Only the first 128 sorted issues are kept, while issueCount holds the full total.
        val reportedIssues = allIssues.take(128)
        val unchanged = resources == entry.snapshot.contents && capacities == entry.snapshot.capacities &&
            storages.map { it.entity to it.resourceType }.toSet() == (entry.snapshot.storages + entry.snapshot.fluids + entry.snapshot.capabilities).map { it.entity to it.resourceType }.toSet() &&
            machines.map { it.entity } == entry.snapshot.machines.map { it.entity } && reportedIssues == entry.snapshot.issues &&
            allIssues.size == entry.snapshot.issueCount
        if (!unchanged) {
            // Issues are logged only when they changed, not for content changes alone.
            if (reportedIssues != entry.snapshot.issues || allIssues.size != entry.snapshot.issueCount) {
                logger.warn("Nexus external network {} has {} compatibility problems: {}", id, allIssues.size, reportedIssues)
            }
            // incrementExact makes the revision throw rather than wrap once it reaches
            // Long.MAX_VALUE.
            entry.snapshot = ExternalInventorySnapshot(Math.incrementExact(entry.snapshot.revision), resources.toMap(), storages.filterIsInstance<NativeExternalInventory>(), machines, reportedIssues, allIssues.size, storages.filterIsInstance<ExternalFluidStorage>(), capacities.toMap(), storages.filterIsInstance<ExternalCapabilityStorage>())
        }
        // Always refresh the storage and machine references, keeping the revision when nothing else changed.
        entry.snapshot = entry.snapshot.copy(storages = storages.filterIsInstance<NativeExternalInventory>(), machines = machines, fluids = storages.filterIsInstance<ExternalFluidStorage>(), capabilities = storages.filterIsInstance<ExternalCapabilityStorage>())
        // Recording the tick and configuration together starts a new ten-tick reuse window.
        entry.tick = level.gameTime
        entry.configuration = configuration
        return entry.snapshot
    }

    private class Entry {
        var component: NexusNetwork? = null
        var interfaces: List<ExternalInterfaceBlockEntity> = emptyList()
        var configuration: List<Pair<ExternalInterfaceBlockEntity, Long>> = emptyList()
        /**
         * Long.MIN_VALUE marks an entry stale, and view checks it before the tick subtraction.
         */
        var tick = Long.MIN_VALUE
        var snapshot = ExternalInventorySnapshot()
    }
}

/*
 * Gives read access, on the server thread only, to production networks across all levels, and
 * gathers change events to deliver to registered observers in batches. One instance lives as
 * overworld data. `get` binds it to the running server, and `stopped` unbinds it, after which
 * queries fail. Queued events merge by key and go to every observer on `dispatch`. An observer
 * that throws is skipped for the rest of the instance's life.
 */
package dev.caltalin.infrastructure.extension

import com.mojang.logging.LogUtils
import dev.caltalin.api.NexusConfiguration
import dev.caltalin.api.NexusEvent
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusObserver
import dev.caltalin.api.PublicJob
import dev.caltalin.api.PublicNetwork
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.application.crafting.publicJob
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

internal class NexusServerAccess : NexusNetworkQueries {
    private var server: MinecraftServer? = null
    private val pending = LinkedHashMap<String, NexusEvent>()
    private val disabled = LinkedHashSet<NexusObserver>()

    fun bind(server: MinecraftServer) {
        // Binding the same server again is allowed, because `get` binds on every lookup. Binding a
        // different server while one is held throws IllegalStateException.
        check(this.server == null || this.server === server)
        this.server = server
    }

    private fun server(): MinecraftServer {
        val server = checkNotNull(server) { "Nexus server scope is closed" }
        // Every query passes through here, so a call from another thread or after `stopped` throws
        // instead of touching world data.
        if (!server.isSameThread) error("Queries require the server thread")
        return server
    }

    override fun configuration(): NexusConfiguration { server(); return NexusServerConfig.snapshot() }

    override fun at(dimension: String, x: Int, y: Int, z: Int): PublicNetwork? {
        // The dimension is matched against each level's full location string. An unknown dimension
        // gives null, not an error.
        val level = server().allLevels.firstOrNull { it.dimension().location().toString() == dimension } ?: return null
        val binding = level.getData(NexusAttachments.production).at(level, BlockPos(x, y, z)) ?: return null
        // Energy values fall back to 0 when the binding has no record or no energy.
        return PublicNetwork(binding.networkId, binding.online, binding.machines.size, binding.record?.energy?.stored() ?: 0L, binding.record?.energy?.capacity() ?: 0L)
    }

    private fun find(network: UUID): WorldProductionBinding? {
        var result: WorldProductionBinding? = null
        for (level in server().allLevels) {
            // The search stops at the first level whose data knows the id. Only that binding is
            // refreshed, before its data is read.
            val binding = level.getData(NexusAttachments.production).known(network)
            if (binding != null) { result = binding; break }
        }
        result?.refresh()
        return result
    }

    override fun resources(network: UUID): Map<ResourceKey, Long> =
        Collections.unmodifiableMap(find(network)?.resources()?.stored() ?: emptyMap())

    override fun jobs(network: UUID): List<PublicJob> =
        Collections.unmodifiableList(find(network)?.productionRecords()?.flatMap { it.scheduler.views() }?.map { it.publicJob() } ?: emptyList())

    // Events sharing a key replace each other until the next dispatch, so only the latest one is delivered.
    fun enqueue(event: NexusEvent) {
        // Example: two ResourcesChanged events for the same network before a dispatch leave one
        // entry. JobChanged keys include the job id, so different jobs stay separate.
        val key = when (event) {
            is NexusEvent.NetworkChanged -> "network:${event.network}"
            is NexusEvent.ResourcesChanged -> "resources:${event.network}"
            is NexusEvent.MachinesChanged -> "machines:${event.network}"
            is NexusEvent.JobChanged -> "job:${event.network}:${event.job.id}"
        }
        // Overwriting a LinkedHashMap key keeps its first insertion position, so a replaced event
        // keeps its original delivery slot.
        pending[key] = event
    }

    fun dispatch() {
        // The queue is copied and cleared first, so events queued by observer callbacks wait for
        // the next dispatch.
        val events = pending.values.toList(); pending.clear()
        for (observer in NexusExtensions.registry.observers()) {
            if (observer in disabled) continue
            // A throw stops the remaining events for that observer only. The other observers still
            // receive the whole batch.
            try { events.forEach { observer.onEvent(it, this) } } catch (failure: Exception) {
                disabled += observer; LogUtils.getLogger().error("Nexus observer disabled for this server after failure: {}", observer.javaClass.name, failure)
            }
        }
    }

    companion object {
        fun get(server: MinecraftServer): NexusServerAccess =
            server.overworld().getData(NexusAttachments.api).also { it.bind(server) }

        fun started(event: ServerStartedEvent) {
            // Boundaries finish startup before extensions see the queries. The recipe catalog
            // refresh and revision bump run after the extension start hooks.
            event.server.overworld().getData(NexusAttachments.boundaries).finishStartup()
            val queries = get(event.server)
            NexusExtensions.extensions.forEach { it.serverStarted(queries) }
            event.server.overworld().getData(NexusAttachments.recipesCatalog).refresh(event.server)
            NexusExtensions.registry.recipeRevision()
        }

        fun stopped(event: ServerStoppedEvent) {
            NexusExtensions.extensions.forEach { it.serverStopped() }
            get(event.server).apply { pending.clear(); server = null }
        }
    }
}

package dev.caltalin.api

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/** An add-on that extends the network; loaded once, told when a server starts and stops. */
interface NexusExtension {
    /**
     * This is called once at load, so what it registers holds for every server that starts
     * afterwards.
     */
    fun register(registrar: NexusRegistrar)

    /**
     * The defaults do nothing, so an extension overrides only the hooks it needs.
     */
    fun serverStarted(queries: NexusNetworkQueries) {}

    fun serverStopped() {}
}

/** What an extension may add: resource types, machine capabilities, machine adapters and recipes. */
interface NexusRegistrar {
    fun resourceType(type: NexusResourceType)

    fun capability(id: ProductionCapabilityId)

    /**
     * Adapters are registered under an id, so two adapters from one extension stay apart.
     */
    fun machineAdapter(id: String, adapter: NexusMachineAdapter)

    fun recipeSource(id: String, source: NexusRecipeSource)

    fun observer(observer: NexusObserver)
}

/**
 * A kind of resource the network can store, beside items and fluids, how much of it a new storage
 * core holds, and how one of its resources is shown: its name, the unit of its amounts, and its
 * icon as a block-atlas sprite tinted with an ARGB colour.
 */
interface NexusResourceType {
    /**
     * It must match the namespace:path pattern that ResourceTypeId enforces.
     */
    val id: ResourceTypeId
    /**
     * The capacity is given in this type's own unit.
     */
    val capacity: Long
    val unit: String

    fun name(key: ResourceKey): Component

    fun sprite(key: ResourceKey): ResourceLocation

    /**
     * ARGB puts alpha in the top byte, e.g. 0xFF00FF00 is opaque green.
     */
    fun color(key: ResourceKey): Int
}

/** Turns an item installed in a machine host into a machine, or null when it is none. */
fun interface NexusMachineAdapter {
    /**
     * instance identifies the installed copy, so two machines made from the same item stay
     * distinct.
     */
    fun adapt(instance: UUID, item: ResourceKey): ProductionMachine?
}

/** Recipes an extension offers to every network's catalog. */
fun interface NexusRecipeSource {
    fun recipes(): Collection<ProductionRecipeOffer>
}

/** Receives the network's events, coalesced, on the server thread. */
fun interface NexusObserver {
    fun onEvent(event: NexusEvent, queries: NexusNetworkQueries)
}

/** Read-only questions an extension may ask on the server thread. */
interface NexusNetworkQueries {
    fun configuration(): NexusConfiguration

    /**
     * Null when no network covers that block.
     */
    fun at(dimension: String, x: Int, y: Int, z: Int): PublicNetwork?

    fun resources(network: UUID): Map<ResourceKey, Long>

    fun jobs(network: UUID): List<PublicJob>
}

/**
 * Being sealed lets observers handle every event with an exhaustive when; every event names its
 * network.
 */
sealed interface NexusEvent {
    val network: UUID

    data class NetworkChanged(override val network: UUID) : NexusEvent
    data class ResourcesChanged(override val network: UUID) : NexusEvent
    data class MachinesChanged(override val network: UUID) : NexusEvent
    /**
     * job holds the job as it was when the event was made.
     */
    data class JobChanged(override val network: UUID, val job: PublicJob) : NexusEvent
}

/** The server's settings as extensions see them. */
data class NexusConfiguration(
    val energyCapacity: Long,
    val energyTransfer: Long,
    val coreCapacity: Long,
    val fluidCapacity: Long,
    val vanillaCookingEnergy: Long,
)

/**
 * energy and energyCapacity are in the same unit.
 */
data class PublicNetwork(val id: UUID, val online: Boolean, val machines: Int, val energy: Long, val energyCapacity: Long)

data class PublicJob(val id: UUID, val output: ResourceKey, val amount: Long, val state: String)
